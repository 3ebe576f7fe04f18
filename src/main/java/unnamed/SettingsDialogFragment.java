/*
 * Builds the dialog from the current AppSettings and keeps every choice in its views until Ok.
 * Only then are the settings written and the broadcasts sent; Cancel leaves everything as it was.
 * The size radio buttons are created from the player_size_names array, and the slider shows
 * minutes as progress plus one.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.pritanex.tubefree.R;

/**
 * Player settings from the drawer: the sleep timer (1 to 120 minutes) and the floating player
 * size (0 small to 3 large). Ok stores them and tells the services: INTENT_SLEEP_TIMER_START or
 * INTENT_SLEEP_TIMER_END when the timer is switched on or off, INTENT_PLAYER_SIZE_CHANGED when the
 * size changed.
 */
public class SettingsDialogFragment extends DialogFragment {

    public Switch sleepSwitch;
    public SeekBar minutesBar;
    public TextView minutesText;
    public RadioGroup sizeGroup;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AppSettings settings = new AppSettings(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_settings, null);

        sleepSwitch = view.findViewById(R.id.switch_sleep_timer);
        minutesBar = view.findViewById(R.id.seekbar_sleep_minutes);
        minutesText = view.findViewById(R.id.txt_sleep_minutes);
        sizeGroup = view.findViewById(R.id.radio_player_size);

        String[] sizes = getResources().getStringArray(R.array.player_size_names);
        for (int i = 0; i < sizes.length; i++) {
            RadioButton button = new RadioButton(getActivity());
            // Ids start at 1 because view ids should be positive, so button i stands for size i;
            // e.g. id 3 is size 2.
            button.setId(i + 1);
            button.setText(sizes[i]);
            sizeGroup.addView(button);
        }
        // Same offset: a stored size of 0 checks the button with id 1.
        sizeGroup.check(settings.getFloatingSize() + 1);

        // State at opening, kept so that Ok sends INTENT_SLEEP_TIMER_END only when the timer was
        // on and has been switched off.
        final boolean wasEnabled = settings.isSleepTimerEnabled();
        sleepSwitch.setChecked(wasEnabled);
        minutesBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                minutesText.setText((progress + 1) + " minutes");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // A stored value of 0 or less opens the slider at 30 minutes.
        int minutes = settings.getSleepTimerMinutes() > 0 ? settings.getSleepTimerMinutes() : 30;
        // Minutes map to progress minus one and are capped at 120; e.g. 45 gives progress 44, and
        // 200 gives progress 119, shown as 120 minutes.
        minutesBar.setProgress(Math.min(120, minutes) - 1);
        // Set directly because setProgress may leave the value unchanged and then not call the
        // listener; e.g. 1 minute gives progress 0.
        minutesText.setText((minutesBar.getProgress() + 1) + " minutes");
        // The slider is usable only while the switch is on, both at opening and after each toggle.
        minutesBar.setEnabled(wasEnabled);
        sleepSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                minutesBar.setEnabled(isChecked);
            }
        });

        return new AlertDialog.Builder(getActivity())
                .setTitle("Player settings")
                .setView(view)
                .setNegativeButton("Cancel", null)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Undoes the id offset. With no button checked the id is -1, so size
                        // becomes -2 and the stored size is left alone.
                        int size = sizeGroup.getCheckedRadioButtonId() - 1;
                        if (size >= 0 && size != settings.getFloatingSize()) {
                            settings.setFloatingSize(size);
                            getActivity().sendBroadcast(new Intent("action.playmp3.tubefree.INTENT_PLAYER_SIZE_CHANGED"));
                        }
                        if (sleepSwitch.isChecked()) {
                            // The minutes are stored and START is sent on every Ok while the
                            // switch is on, even if the timer was already on.
                            settings.setSleepTimerMinutes(minutesBar.getProgress() + 1);
                            settings.setSleepTimerEnabled(true);
                            getActivity().sendBroadcast(new Intent("action.playmp3.tubefree.INTENT_SLEEP_TIMER_START"));
                        } else if (wasEnabled) {
                            settings.setSleepTimerEnabled(false);
                            getActivity().sendBroadcast(new Intent("action.playmp3.tubefree.INTENT_SLEEP_TIMER_END"));
                        }
                    }
                })
                .create();
    }
}
