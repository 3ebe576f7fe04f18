/*
 * Builds the dialogs and runs the storage changes for user playlists and favorites, in two
 * parallel families. Videos go through PlaylistStore or PlaylistDatabase, VideoPlaylistEntryDao
 * and HistoryDatabase; tracks go through TrackPlaylistDao, TrackPlaylistEntryDao and TrackManager.
 * Each static method builds fresh store objects from the given Context, so the only state carried
 * between calls is the next-playlist and next-favorite counters that are read from and written
 * back to AppSettings. Picker dialogs pass the chosen playlist to addVideoToPlaylist or
 * addTrackToPlaylist, and their Create button opens a name-entry dialog that builds a new dialog
 * again when a name is rejected. Paths that change stored playlists or favorites send a refresh
 * broadcast so listening screens can reload.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.pritanex.tubefree.model.MyPlayListObject;
import com.pritanex.tubefree.model.TrackObject;
import com.pritanex.tubefree.model.VideoObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog utility class for playlist creation and track management
 */
public class PlaylistDialogs {

    /**
     * Show dialog to create new track playlist
     */
    public static void createPlaylistWithTrack(Activity activity, TrackObject trackObject) {
        // Only a pass-through to the track name-entry dialog. That dialog also calls this method
        // to show itself again after an empty or duplicate name, so both entry points lead to the
        // same code.
        showCreatePlaylistWithTrackDialog(activity, trackObject);
    }

    /**
     * Confirm deletion of video playlist
     */
    public static void confirmDeleteVideoPlaylist(final Context context, final MyPlayListObject playlist) {
        // The theme colors are read once and used only to tint the two buttons after the prompt is
        // shown.
        final AppSettings settings = new AppSettings(context);
        final ThemeColors colors = settings.getThemeColors();
        final PlaylistStore playlistStore = new PlaylistStore(context);

        // setCancelable(false) stops the back key and outside taps from closing the prompt, so it
        // closes only through Ok (delete plus refresh broadcast) or Cancel. The playlist is
        // deleted by its id; the name appears only in the message text.
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("Do you want delete " + playlist.getName() + "?").setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        playlistStore.deletePlaylist(playlist.getId());
                        // The broadcast carries only an action and no extras. Receivers learn that
                        // playlists changed, not which one.
                        Intent intent = new Intent("action.playmp3.tubefree.ACTION_REFRESH_MYPLAYLIST");
                        context.sendBroadcast(intent);
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        final AlertDialog alert = builder.create();
        // The window type from DimensionUtils is set before show(), because Android reads a
        // window's type when the window is added.
        alert.getWindow().setType(DimensionUtils.getWindowType());
        alert.show();

        // AlertDialog builds its buttons while it is being shown, so getButton returns them only
        // after show(). Moving this tinting above show() would get null buttons.
        Button negative = alert.getButton(Dialog.BUTTON_NEGATIVE);
        Button positive = alert.getButton(Dialog.BUTTON_POSITIVE);

        negative.setTextColor(colors.getAccentColor());
        positive.setTextColor(colors.getAccentColor());
    }

    /**
     * Show dialog to add video to existing playlist
     */
    public static void showAddVideoToPlaylistDialog(final Context context, final VideoObject videoObject) {
        // The picker reads playlists through PlaylistDatabase, while the add itself later writes
        // through PlaylistStore inside addVideoToPlaylist. The list is read once when the dialog
        // opens and is not refreshed while it stays open.
        final PlaylistDatabase playlistDatabase = new PlaylistDatabase(DatabaseHelper.getDatabase(context));
        final List<MyPlayListObject> playlists = playlistDatabase.getPlaylists();
        final AppSettings appSettings = new AppSettings(context);

        // items[i] always holds the name of playlists.get(i). The adapter position picked later
        // therefore indexes straight into the same playlists list, and keeping both in the same
        // order is what makes that lookup correct.
        final String[] items = new String[playlists.size()];

        for (int i = 0; i < playlists.size(); i++) {
            items[i] = playlists.get(i).getName();
        }

        final ListView playlistsListView = new ListView(context);
        // The adapter keeps the selected row itself. A click only records the position there;
        // nothing is written until Add is pressed.
        final PlaylistListAdapter adapter = new PlaylistListAdapter(context, items);
        playlistsListView.setAdapter(adapter);
        playlistsListView.setItemsCanFocus(true);
        playlistsListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        playlistsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.setSelectedPosition(position);
            }
        });

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle("Add to Playlist");
        builder.setView(playlistsListView);
        // Create opens the name-entry dialog that makes a new playlist already holding this video.
        // The picker closes at the same time, because AlertDialog buttons dismiss their dialog.
        builder.setNeutralButton("Create", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showCreatePlaylistWithVideoDialog(context, videoObject);
            }
        });
        // A null listener still closes the dialog, since AlertDialog dismisses on any button
        // press.
        builder.setNegativeButton("Cancel", null);
        builder.setPositiveButton("Add", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // Any negative position is treated as no selection. Example: with three playlists,
                // clicking the second row stores 1, and Add passes playlists.get(1) to
                // addVideoToPlaylist, which still checks whether the video is already in that
                // playlist.
                final int position = adapter.getSelectedPosition();

                if (position >= 0) {
                    final MyPlayListObject playlist = playlists.get(position);

                    addVideoToPlaylist(context, videoObject, playlist);
                } else {
                    Toast.makeText(context, "No item selected, Please try again!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        final AlertDialog alert = builder.create();
        alert.getWindow().setType(DimensionUtils.getWindowType());
        alert.show();

        // This dialog has three buttons, so the neutral Create button is tinted as well as the
        // positive and negative ones.
        Button positive = alert.getButton(Dialog.BUTTON_POSITIVE);
        Button negative = alert.getButton(Dialog.BUTTON_NEGATIVE);
        Button neutral = alert.getButton(Dialog.BUTTON_NEUTRAL);

        positive.setTextColor(appSettings.getThemeColors().getAccentColor());
        negative.setTextColor(appSettings.getThemeColors().getAccentColor());
        neutral.setTextColor(appSettings.getThemeColors().getAccentColor());
    }

    /**
     * Show dialog to create new video playlist
     */
    public static void showCreatePlaylistWithVideoDialog(final Context context, final VideoObject videoObject) {
        // Three stores are involved in a successful create: the playlist row, the
        // playlist-to-video entry and the stored video.
        final VideoPlaylistEntryDao videoPlaylistEntryDao = new VideoPlaylistEntryDao(context);
        final PlaylistStore playlistStore = new PlaylistStore(context);
        final HistoryDatabase historyDatabase = new HistoryDatabase(context);
        final AppSettings appSettings = new AppSettings(context);
        final ThemeColors colors = appSettings.getThemeColors();
        final EditText editText;
        final InputMethodManager inputMgr = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);

        // SHOW_FORCED brings up the soft keyboard as the dialog opens. The Cancel button and the
        // successful Ok path hide it again, using the EditText's window token.
        inputMgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("New Playlist");
        final LinearLayout layout = new LinearLayout(context);

        layout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // The padding is 50 raw pixels on the left, top and right sides and is not scaled by
        // screen density.
        layout.setPadding(50, 50, 50, 0);

        editText = new EditText(context);
        editText.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // The helper styles the field with the accent color before the background tint below is
        // applied.
        DimensionUtils.styleEditText(editText, colors.getAccentColor());

        // mutate() gives this EditText its own copy of the background drawable, so the accent
        // color filter does not spread to other views that share the same drawable state.
        editText.getBackground().mutate().setColorFilter(colors.getAccentColor(),
                PorterDuff.Mode.SRC_ATOP);
        editText.setFocusable(true);
        editText.requestFocus();

        editText.setHint("Playlist name");
        editText.setTextColor(Color.BLACK);
        editText.setHintTextColor(Color.GRAY);

        layout.addView(editText);

        builder.setView(layout);

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // The name is trimmed first, so "  Rock " is stored as "Rock" and a name made only
                // of spaces counts as empty.
                final String playlistName = editText.getText().toString().trim();

                if (TextUtils.isEmpty(playlistName)) {
                    Toast.makeText(context, "Invalid playlist name", Toast.LENGTH_SHORT).show();
                    // By the time this runs, the clicked dialog has already been dismissed. Asking
                    // again means building a fresh dialog by calling this method with the same
                    // video.
                    showCreatePlaylistWithVideoDialog(context, videoObject);
                } else if (!playlistStore.playlistExists(playlistName)) {
                    // The new playlist starts with this video's image as its cover and a count of
                    // 1, matching the single entry written below.
                    playlistStore.insertPlaylist(new MyPlayListObject(appSettings.getNextPlaylistId(), playlistName, videoObject.getImage(), 1));
                    inputMgr.hideSoftInputFromWindow(editText.getWindowToken(), 0);

                    // getNextPlaylistId is read again here. The counter has not moved since the
                    // insert above, so the entry gets the same id as the playlist. Example: with
                    // the counter at 7, playlist 7 is inserted, entry (7, video key) follows, and
                    // only then is the counter set to 8. Moving the increment above this line
                    // would link the entry to id 8, for which no playlist has been inserted.
                    final PlaylistEntry entry = new PlaylistEntry(appSettings.getNextPlaylistId(), videoObject.getKey());

                    videoPlaylistEntryDao.insertEntry(entry);

                    // The video itself is stored in HistoryDatabase; the entry written above
                    // refers to it only by key.
                    historyDatabase.insertVideo(videoObject);

                    // The counter advances only on this success branch, so an empty or duplicate
                    // name uses up no id.
                    appSettings.setNextPlaylistId(appSettings.getNextPlaylistId() + 1);

                    Toast.makeText(context, "Add " + videoObject.getName() + " to Playlist " + playlistName + " successed", Toast.LENGTH_SHORT).show();

                    Intent intent = new Intent("action.playmp3.tubefree.ACTION_REFRESH_MYPLAYLIST");
                    context.sendBroadcast(intent);
                } else {
                    Toast.makeText(context, "Playlist " + playlistName + " already existed. Please try again", Toast.LENGTH_SHORT).show();
                    showCreatePlaylistWithVideoDialog(context, videoObject);
                }
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                inputMgr.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        });

        final AlertDialog dialog = builder.create();

        // On devices where isTablet is false, the window is centered and given a vertical offset
        // of -150 pixels. The attributes object is changed in place before show(), so the values
        // take effect when the window is added.
        if (!DimensionUtils.isTablet(context)) {
            final Window window = dialog.getWindow();
            final WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.gravity = Gravity.CENTER;
            wlp.y = -150;
        }

        dialog.getWindow().setType(DimensionUtils.getWindowType());
        dialog.show();

        // The buttons are tinted only after show(), once the dialog has created them.
        Button negative = dialog.getButton(Dialog.BUTTON_NEGATIVE);
        Button positive = dialog.getButton(Dialog.BUTTON_POSITIVE);

        negative.setTextColor(appSettings.getThemeColors().getAccentColor());
        positive.setTextColor(appSettings.getThemeColors().getAccentColor());
    }

    /**
     * Add video to favorites
     */
    public static void addVideoToFavorites(Context context, VideoObject videoObject) {
        // A fresh HistoryDatabase and AppSettings are built on each call, so nothing is cached
        // between favorite actions.
        HistoryDatabase historyDatabase = new HistoryDatabase(context);
        AppSettings appSettings = new AppSettings(context);

        // The favorite order comes from a running counter. With a next favorite id of 12, the
        // video gets order 12 and the counter becomes 13, so later favorites get higher numbers.
        if (!historyDatabase.isVideoFavorite(videoObject.getKey())) {
            videoObject.setFavoriteOrder(appSettings.getNextFavoriteId());

            // A video already stored in HistoryDatabase goes through updateFavorite. Otherwise the
            // whole video is inserted, carrying the order just set on the object.
            if (historyDatabase.isVideoSaved(videoObject.getKey())) {
                historyDatabase.updateFavorite(videoObject);
            } else {
                historyDatabase.insertVideo(videoObject);
            }

            appSettings.setNextFavoriteId(appSettings.getNextFavoriteId() + 1);

            context.sendBroadcast(new Intent("action.playmp3.tubefree.ACTION_REFRESH_FAVORITE"));
            DimensionUtils.showMessage(context, "Video added to favorites successfully");
        } else {
            // When the video is already a favorite, nothing is written and no refresh broadcast is
            // sent; only the message is shown.
            DimensionUtils.showMessage(context, "This video already exists in the favorites");
        }
    }

    /**
     * Add track to favorites
     */
    public static void addTrackToFavorites(Activity activity, TrackObject trackObject) {
        TrackManager manager = new TrackManager(activity);
        AppSettings appSettings = new AppSettings(activity);

        // Same steps as the video version, but keyed through TrackManager. The favorite counter in
        // AppSettings is shared by videos and tracks, so both draw their order numbers from one
        // sequence.
        if (!manager.isFavorite(trackObject.getKey())) {
            trackObject.setFavoriteOrder(appSettings.getNextFavoriteId());

            if (manager.isTrackSaved(trackObject.getKey())) {
                manager.updateFavorite(trackObject);
            } else {
                manager.insertTrack(trackObject);
            }

            appSettings.setNextFavoriteId(appSettings.getNextFavoriteId() + 1);

            activity.sendBroadcast(new Intent("action.playmp3.tubefree.ACTION_REFRESH_FAVORITE"));
            DimensionUtils.showMessage(activity, "Added track to favorite successfully");
        } else {
            DimensionUtils.showMessage(activity, "This track already exists in the favorites");
        }
    }

    /**
     * Add track to playlist
     */
    public static void addTrackToPlaylist(Activity activity, TrackObject trackObject, MyPlayListObject playlist) {
        // Only delegates, so the picker dialog and any other caller share one duplicate check and
        // one set of writes.
        insertTrackIntoPlaylist(activity, trackObject, playlist);
    }

    /**
     * Toggle video favorite status
     */
    public static void toggleVideoFavorite(Context context, VideoObject videoObject) {
        HistoryDatabase historyDatabase = new HistoryDatabase(context);
        AppSettings appSettings = new AppSettings(context);

        // Unlike addVideoToFavorites, calling this on a video that is already a favorite removes
        // it instead of reporting a duplicate. The refresh broadcast at the end goes out on both
        // branches.
        if (!historyDatabase.isVideoFavorite(videoObject.getKey())) {
            videoObject.setFavoriteOrder(appSettings.getNextFavoriteId());

            if (historyDatabase.isVideoSaved(videoObject.getKey())) {
                historyDatabase.updateFavorite(videoObject);
            } else {
                historyDatabase.insertVideo(videoObject);
            }

            appSettings.setNextFavoriteId(appSettings.getNextFavoriteId() + 1);

            DimensionUtils.showMessage(context, "Video added to favorites successfully");
        } else {
            // On removal, the order is reset to 0 on the object before updateFavorite is called
            // with it.
            videoObject.setFavoriteOrder(0);
            // The counter in AppSettings is not rolled back here, so a video that is removed and
            // later added again gets a fresh, higher order number.
            historyDatabase.updateFavorite(videoObject);

            DimensionUtils.showMessage(context, "Removed video from favorite successfully");
        }

        context.sendBroadcast(new Intent("action.playmp3.tubefree.ACTION_REFRESH_FAVORITE"));
    }

    /**
     * Show dialog to create new track playlist
     */
    public static void showCreatePlaylistWithTrackDialog(final Activity activity, final TrackObject trackObject) {
        // These are the track counterparts of the video name-entry dialog's stores. TrackManager
        // is used only to save the track when it is not yet stored.
        final TrackPlaylistEntryDao trackPlaylistEntryDao = new TrackPlaylistEntryDao(activity);
        final TrackManager trackManager = new TrackManager(activity);
        final TrackPlaylistDao trackPlaylistDao = new TrackPlaylistDao(activity);
        final AppSettings settings = new AppSettings(activity);
        final ThemeColors colors = settings.getThemeColors();
        final EditText editText;
        final InputMethodManager inputMgr = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        // The keyboard is forced up on open; Cancel and the successful Ok path hide it again.
        inputMgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("New Playlist");
        final LinearLayout layout = new LinearLayout(activity);

        layout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.setPadding(50, 50, 50, 0);

        editText = new EditText(activity);
        editText.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        DimensionUtils.styleEditText(editText, colors.getAccentColor());

        // mutate() keeps the accent filter on this field's own drawable copy.
        editText.getBackground().mutate().setColorFilter(colors.getAccentColor(),
                PorterDuff.Mode.SRC_ATOP);
        editText.setFocusable(true);
        editText.requestFocus();

        editText.setHint("Playlist name");
        editText.setTextColor(Color.BLACK);
        editText.setHintTextColor(Color.GRAY);

        layout.addView(editText);

        builder.setView(layout);

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // Trimmed before validation, so surrounding spaces are dropped and a name of only
                // spaces is rejected.
                final String playlistName = editText.getText().toString().trim();

                if (TextUtils.isEmpty(playlistName)) {
                    Toast.makeText(activity, "Invalid playlist name", Toast.LENGTH_SHORT).show();
                    // A rejected name reopens the dialog through createPlaylistWithTrack, which
                    // calls straight back into this method with the same track.
                    createPlaylistWithTrack(activity, trackObject);
                } else if (!trackPlaylistDao.playlistExists(playlistName)) {
                    // The ids line up the same way as in the video version: the playlist row and
                    // its entry both use the current counter value, and the counter moves only
                    // after both are written. Example: counter 4 gives playlist 4 and entry (4,
                    // track key), then the counter becomes 5.
                    trackPlaylistDao.insertPlaylist(new MyPlayListObject(settings.getNextPlaylistId(), playlistName, trackObject.getImage(), 1));

                    inputMgr.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    trackPlaylistEntryDao.insertEntry(settings.getNextPlaylistId(), trackObject.getKey());

                    settings.setNextPlaylistId(settings.getNextPlaylistId() + 1);

                    Toast.makeText(activity, "Add " + trackObject.getName() + " to Playlist " + playlistName + " successed", Toast.LENGTH_SHORT).show();

                    Intent intent = new Intent("action.playmp3.tubefree.ACTION_REFRESH_MYPLAYLIST");

                    activity.sendBroadcast(intent);

                    // The track is inserted only when TrackManager does not already hold its key,
                    // so adding a stored track to a new playlist writes no second copy through
                    // insertTrack.
                    if (!trackManager.isTrackSaved(trackObject.getKey())) {
                        trackManager.insertTrack(trackObject);
                    }
                } else {
                    Toast.makeText(activity, "Playlist " + playlistName + " already existed. Please try again", Toast.LENGTH_SHORT).show();
                    createPlaylistWithTrack(activity, trackObject);
                }
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                inputMgr.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        });

        // Unlike the video name dialogs, this one is shown with its default window type and
        // position.
        final AlertDialog alert = builder.create();

        alert.show();

        Button negative = alert.getButton(Dialog.BUTTON_NEGATIVE);
        Button positive = alert.getButton(Dialog.BUTTON_POSITIVE);

        negative.setTextColor(colors.getAccentColor());
        positive.setTextColor(colors.getAccentColor());
    }

    /**
     * Show dialog to create new video playlist
     */
    public static void showCreateVideoPlaylistDialog(final Context context) {
        // Creates an empty video playlist with no first entry, so no entry DAO or history store is
        // needed.
        final PlaylistStore playlistStore = new PlaylistStore(context);
        final AppSettings appSettings = new AppSettings(context);
        final EditText editText;
        final InputMethodManager inputMgr = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);

        // The keyboard is forced up as the dialog opens and hidden again on Cancel or on a
        // successful create.
        inputMgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        final ThemeColors colors = appSettings.getThemeColors();

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("New Playlist");
        final LinearLayout layout = new LinearLayout(context);

        layout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.setPadding(50, 50, 50, 0);

        editText = new EditText(context);

        DimensionUtils.styleEditText(editText, colors.getAccentColor());
        editText.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        editText.getBackground().mutate().setColorFilter(colors.getAccentColor(),
                PorterDuff.Mode.SRC_ATOP);

        editText.setHint("Playlist name");
        editText.setTextColor(Color.BLACK);
        editText.setHintTextColor(Color.GRAY);
        editText.setFocusable(true);
        editText.requestFocus();

        layout.addView(editText);

        builder.setView(layout);

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // Trimmed first; an empty result reopens this dialog after a toast.
                final String playlistName = editText.getText().toString().trim();

                if (TextUtils.isEmpty(playlistName)) {
                    Toast.makeText(context, "Invalid playlist name", Toast.LENGTH_SHORT).show();
                    showCreateVideoPlaylistDialog(context);
                } else if (!playlistStore.playlistExists(playlistName)) {
                    // An empty playlist starts with an empty image string and a count of 0.
                    // addVideoToPlaylist sets both when the first video arrives.
                    playlistStore.insertPlaylist(new MyPlayListObject(appSettings.getNextPlaylistId(), playlistName, "", 0));

                    inputMgr.hideSoftInputFromWindow(editText.getWindowToken(), 0);

                    Toast.makeText(context, "Create playlist " + playlistName + " successed", Toast.LENGTH_SHORT).show();

                    Intent intent = new Intent("action.playmp3.tubefree.ACTION_REFRESH_MYPLAYLIST");

                    context.sendBroadcast(intent);

                    // Advanced only on success, after the insert that used the current value, so a
                    // rejected name uses up no id.
                    appSettings.setNextPlaylistId(appSettings.getNextPlaylistId() + 1);
                } else {
                    Toast.makeText(context, "Playlist " + playlistName + " already existed. Please try again", Toast.LENGTH_SHORT).show();
                    showCreateVideoPlaylistDialog(context);
                }
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                inputMgr.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        });

        final AlertDialog dialog = builder.create();

        if (!DimensionUtils.isTablet(context)) {
            final Window window = dialog.getWindow();
            final WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.gravity = Gravity.CENTER;
            wlp.y = -150;
        }

        dialog.getWindow().setType(DimensionUtils.getWindowType());
        dialog.show();

        Button negative = dialog.getButton(Dialog.BUTTON_NEGATIVE);
        Button positive = dialog.getButton(Dialog.BUTTON_POSITIVE);

        negative.setTextColor(appSettings.getThemeColors().getAccentColor());
        positive.setTextColor(appSettings.getThemeColors().getAccentColor());
    }

    /**
     * Remove video from playlist
     */
    public static void removeVideoFromPlaylist(Context context, VideoObject videoObject) {
        // The video's getPlaylistId selects both the playlist row to update and the entry to
        // delete, so it must hold the id of the playlist the video is being removed from.
        final VideoPlaylistEntryDao videoPlaylistEntryDao = new VideoPlaylistEntryDao(context);
        final PlaylistStore playlistStore = new PlaylistStore(context);
        final HistoryDatabase historyDatabase = new HistoryDatabase(context);

        // The playlist is fetched before the entry is deleted, and its count is then adjusted in
        // memory rather than recounted.
        final MyPlayListObject playlist = playlistStore.getPlaylist(videoObject.getPlaylistId());

        videoPlaylistEntryDao.deleteEntry(new PlaylistEntry(videoObject.getPlaylistId(), videoObject.getKey()));

        // The count drops by one but never goes below zero: 3 becomes 2, and 0 stays 0.
        if (playlist.getCount() > 0) {
            playlist.setCount(playlist.getCount() - 1);
        } else {
            playlist.setCount(0);
        }

        playlistStore.updateImageAndCount(playlist);

        // The cover becomes the image of the first video that getVideosByPlaylist returns for this
        // playlist id, or an empty string when it returns none. It goes to updateImage in a fresh
        // object that carries the playlist id and that image, with an empty name and a count of 0.
        final List<VideoObject> videos = historyDatabase.getVideosByPlaylist(videoObject.getPlaylistId());

        if (videos.size() <= 0) {
            playlistStore.updateImage(new MyPlayListObject(videoObject.getPlaylistId(), "", "", 0));
        } else {
            playlistStore.updateImage(new MyPlayListObject(videoObject.getPlaylistId(), "", videos.get(0).getImage(), 0));
        }

        Intent intent = new Intent("action.playmp3.tubefree.ACTION_REFRESH_MYPLAYLIST");

        // Only the refresh broadcast is sent; unlike the track removal, no toast is shown.
        context.sendBroadcast(intent);
    }

    /**
     * Show dialog to add track to playlist
     */
    public static void showAddTrackToPlaylistDialog(final Activity activity, final TrackObject trackObject) {
        // The track playlists are read once through TrackPlaylistDao, and the items array mirrors
        // them index for index.
        final AppSettings appSettings = new AppSettings(activity);
        final ThemeColors colors = appSettings.getThemeColors();
        final TrackPlaylistDao trackPlaylistDao = new TrackPlaylistDao(activity);
        final List<MyPlayListObject> playlists = trackPlaylistDao.getPlaylists();

        final String[] items = new String[playlists.size()];

        for (int i = 0; i < playlists.size(); i++) {
            items[i] = playlists.get(i).getName();
        }

        final ListView playlistsListView = new ListView(activity);
        // The adapter stores the clicked position; Add reads it back later.
        final PlaylistListAdapter adapter = new PlaylistListAdapter(activity, items);

        playlistsListView.setAdapter(adapter);
        playlistsListView.setItemsCanFocus(true);
        playlistsListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        playlistsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
                adapter.setSelectedPosition(position);
            }
        });

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle("Add to Playlist");
        builder.setView(playlistsListView);
        builder.setNeutralButton("Create", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Create leads to the single-track name dialog, which makes a new playlist already
                // holding this track.
                createPlaylistWithTrack(activity, trackObject);
            }
        });
        builder.setNegativeButton("Cancel", null);
        builder.setPositiveButton("Add", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // Any negative position means nothing was picked. Otherwise the index points into
                // the same playlists list that filled the rows, and the chosen playlist goes
                // through the shared duplicate check in insertTrackIntoPlaylist.
                final int position = adapter.getSelectedPosition();

                if (position >= 0) {
                    final MyPlayListObject playlist = playlists.get(position);

                    addTrackToPlaylist(activity, trackObject, playlist);
                } else {
                    Toast.makeText(activity, "No item selected, Please try again!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        final AlertDialog alert = builder.create();
        alert.show();

        Button positive = alert.getButton(Dialog.BUTTON_POSITIVE);
        Button negative = alert.getButton(Dialog.BUTTON_NEGATIVE);
        Button neutral = alert.getButton(Dialog.BUTTON_NEUTRAL);

        positive.setTextColor(colors.getAccentColor());
        negative.setTextColor(colors.getAccentColor());
        neutral.setTextColor(colors.getAccentColor());
    }

    /**
     * Rename video playlist dialog
     */
    public static void renameVideoPlaylistDialog(final Context context, final MyPlayListObject playlist) {
        final PlaylistStore playlistStore = new PlaylistStore(context);
        final EditText editText;
        final InputMethodManager inputMgr = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);

        inputMgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        // Only the theme colors are needed from AppSettings here, because a rename uses no
        // playlist id counter.
        final ThemeColors colors = new AppSettings(context).getThemeColors();

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Rename playlist");
        final LinearLayout layout = new LinearLayout(context);

        layout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        layout.setPadding(50, 50, 50, 0);

        editText = new EditText(context);

        DimensionUtils.styleEditText(editText, colors.getAccentColor());
        editText.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        editText.getBackground().mutate().setColorFilter(colors.getAccentColor(), PorterDuff.Mode.SRC_ATOP);

        // The field starts with the current name and the cursor is moved to its end, so the user
        // edits the name in place rather than typing it from scratch.
        editText.setText(playlist.getName());

        editText.setTextColor(Color.BLACK);
        editText.setHintTextColor(Color.GRAY);
        editText.setSelection(editText.getText().length());
        editText.setFocusable(true);
        editText.requestFocus();

        layout.addView(editText);

        builder.setView(layout);

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // The text is taken untrimmed, unlike the create dialogs. A rejected name only
                // shows a toast; the dialog has already closed and is not reopened.
                final String playlistName = editText.getText().toString();

                if (TextUtils.isEmpty(playlistName)) {
                    Toast.makeText(context, "Invalid playlist name", Toast.LENGTH_SHORT).show();
                } else if (!playlistStore.playlistExists(playlistName)) {
                    // The caller's playlist object is renamed in memory first and then written
                    // back through updateNameImageAndCount, together with the image and count it
                    // currently holds.
                    playlist.setName(playlistName);
                    playlistStore.updateNameImageAndCount(playlist);

                    inputMgr.hideSoftInputFromWindow(editText.getWindowToken(), 0);

                    Intent intent = new Intent("action.playmp3.tubefree.ACTION_REFRESH_MYPLAYLIST");

                    context.sendBroadcast(intent);
                } else {
                    Toast.makeText(context, "Playlist " + playlistName + " already existed. Please try again", Toast.LENGTH_SHORT).show();
                }
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                inputMgr.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        });

        final AlertDialog dialog = builder.create();

        if (!DimensionUtils.isTablet(context)) {
            final Window window = dialog.getWindow();
            final WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.gravity = Gravity.CENTER;
            wlp.y = -150;
        }

        // The window type is set before show(), and the phone offset above has already been
        // applied to the attributes.
        dialog.getWindow().setType(DimensionUtils.getWindowType());
        dialog.show();

        Button negative = dialog.getButton(Dialog.BUTTON_NEGATIVE);
        Button positive = dialog.getButton(Dialog.BUTTON_POSITIVE);

        negative.setTextColor(colors.getAccentColor());
        positive.setTextColor(colors.getAccentColor());
    }

    /**
     * Toggle track favorite status
     */
    public static void toggleTrackFavorite(Activity activity, TrackObject trackObject) {
        TrackManager trackManager = new TrackManager(activity);
        AppSettings appSettings = new AppSettings(activity);

        // Mirrors toggleVideoFavorite: it adds with the next favorite order when the track is not
        // a favorite, and otherwise clears the order. The broadcast is sent either way.
        if (!trackManager.isFavorite(trackObject.getKey())) {
            trackObject.setFavoriteOrder(appSettings.getNextFavoriteId());

            if (trackManager.isTrackSaved(trackObject.getKey())) {
                trackManager.updateFavorite(trackObject);
            } else {
                trackManager.insertTrack(trackObject);
            }

            // The shared favorite counter moves up only when a favorite is added.
            appSettings.setNextFavoriteId(appSettings.getNextFavoriteId() + 1);

            DimensionUtils.showMessage(activity, "Added track to favorite successfully");
        } else {
            // The order is cleared on the passed object before updateFavorite receives it.
            trackObject.setFavoriteOrder(0);
            // Removal leaves the counter where it is, so order numbers that were handed out are
            // never reused.
            trackManager.updateFavorite(trackObject);

            DimensionUtils.showMessage(activity, "Removed track from favorite successfully");
        }

        activity.sendBroadcast(new Intent("action.playmp3.tubefree.ACTION_REFRESH_FAVORITE"));
    }

    /**
     * Add video to playlist
     */
    public static void addVideoToPlaylist(Context context, VideoObject videoObject, MyPlayListObject playlist) {
        final VideoPlaylistEntryDao videoPlaylistEntryDao = new VideoPlaylistEntryDao(context);
        final PlaylistStore playlistStore = new PlaylistStore(context);
        final HistoryDatabase historyDatabase = new HistoryDatabase(context);

        // The check is keyed by playlist id and video key. A video already in the playlist only
        // triggers a toast and leaves the count and cover unchanged.
        if (!videoPlaylistEntryDao.isVideoInPlaylist(playlist.getId(), videoObject.getKey())) {

            // The caller's playlist object is changed in place: the video just added becomes the
            // cover, and the count rises by one, for example from 4 to 5, before both are written
            // by updateImageAndCount.
            playlist.setImage(videoObject.getImage());
            playlist.setCount(playlist.getCount() + 1);

            playlistStore.updateImageAndCount(playlist);

            // The entry links the playlist id to the video key; the video data itself is stored in
            // HistoryDatabase on the next line.
            videoPlaylistEntryDao.insertEntry(new PlaylistEntry(playlist.getId(), videoObject.getKey()));

            // The video is inserted into HistoryDatabase on every successful add, with no check of
            // whether it is already stored, unlike the track path, which checks isTrackSaved.
            historyDatabase.insertVideo(videoObject);

            Toast.makeText(context, "Add " + videoObject.getName() + " to Playlist " + playlist.getName() + " successed", Toast.LENGTH_SHORT).show();

            Intent intent = new Intent("action.playmp3.tubefree.ACTION_REFRESH_MYPLAYLIST");

            context.sendBroadcast(intent);
        } else {
            Toast.makeText(context, "Video already exists in Playlist " + playlist.getName(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Insert track into playlist
     */
    public static void insertTrackIntoPlaylist(Activity activity, TrackObject trackObject, MyPlayListObject playlist) {
        final TrackPlaylistEntryDao trackPlaylistEntryDao = new TrackPlaylistEntryDao(activity);
        final TrackPlaylistDao trackPlaylistDao = new TrackPlaylistDao(activity);
        final TrackManager trackManager = new TrackManager(activity);

        // Duplicate guard by playlist id and track key. On a repeat, only a toast is shown and the
        // playlist is left unchanged.
        if (!trackPlaylistEntryDao.isTrackInPlaylist(playlist.getId(), trackObject.getKey())) {

            // The caller's object takes the new cover and the count plus one, then is written
            // back. The picker's list therefore reflects the change too, as long as that list
            // stays in memory.
            playlist.setImage(trackObject.getImage());
            playlist.setCount(playlist.getCount() + 1);

            trackPlaylistDao.updateImageAndCount(playlist);
            trackPlaylistEntryDao.insertEntry(playlist.getId(), trackObject.getKey());

            // The track is stored only when TrackManager lacks its key, so a track shared by
            // several playlists is inserted once.
            if (!trackManager.isTrackSaved(trackObject.getKey())) {
                trackManager.insertTrack(trackObject);
            }

            Toast.makeText(activity, "Add " + trackObject.getName() + " to Playlist " + playlist.getName() + " successed", Toast.LENGTH_SHORT).show();

            Intent intent = new Intent("action.playmp3.tubefree.ACTION_REFRESH_MYPLAYLIST");

            activity.sendBroadcast(intent);
        } else {
            Toast.makeText(activity, "Track already exists in Playlist " + playlist.getName(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rename track playlist dialog
     */
    public static void renameTrackPlaylistDialog(final Context context, final MyPlayListObject playlist) {
        final TrackPlaylistDao trackPlaylistDao = new TrackPlaylistDao(context);
        final EditText editText;
        final InputMethodManager inputMgr = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);

        inputMgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        // Only the theme colors are needed from AppSettings; a rename does not touch the playlist
        // id counter.
        final ThemeColors colors = new AppSettings(context).getThemeColors();

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Rename playlist");
        final LinearLayout layout = new LinearLayout(context);

        layout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        layout.setPadding(50, 50, 50, 0);

        editText = new EditText(context);

        DimensionUtils.styleEditText(editText, colors.getAccentColor());
        editText.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        editText.getBackground().mutate().setColorFilter(colors.getAccentColor(),
                PorterDuff.Mode.SRC_ATOP);

        // Prefilled with the current name and the cursor placed after the last character.
        editText.setText(playlist.getName());
        editText.setFocusable(true);
        editText.requestFocus();
        editText.setTextColor(Color.BLACK);
        editText.setHintTextColor(Color.GRAY);
        editText.setSelection(editText.getText().length());

        layout.addView(editText);

        builder.setView(layout);

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // Taken untrimmed. On an empty or existing name a toast is shown and the dialog,
                // already closed by the button press, is not reopened.
                final String playlistName = editText.getText().toString();

                if (TextUtils.isEmpty(playlistName)) {
                    Toast.makeText(context, "Invalid playlist name", Toast.LENGTH_SHORT).show();
                } else if (!trackPlaylistDao.playlistExists(playlistName)) {
                    // The caller's object takes the new name before it is written, so the caller's
                    // copy also shows the rename.
                    playlist.setName(playlistName);

                    trackPlaylistDao.updateNameImageAndCount(playlist);

                    inputMgr.hideSoftInputFromWindow(editText.getWindowToken(), 0);

                    Intent intent = new Intent("action.playmp3.tubefree.ACTION_REFRESH_MYPLAYLIST");

                    context.sendBroadcast(intent);
                } else {
                    Toast.makeText(context, "Playlist " + playlistName + " already existed. Please try again", Toast.LENGTH_SHORT).show();
                }
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                inputMgr.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        });

        // Shown with its default window type and no phone offset, unlike the video rename dialog.
        final AlertDialog alert = builder.create();
        alert.show();

        Button negative = alert.getButton(Dialog.BUTTON_NEGATIVE);
        Button positive = alert.getButton(Dialog.BUTTON_POSITIVE);

        negative.setTextColor(colors.getAccentColor());
        positive.setTextColor(colors.getAccentColor());
    }

    /**
     * Show dialog to create new track playlist
     */
    public static void showCreateTrackPlaylistDialog(final Activity activity) {
        final TrackPlaylistDao trackPlaylistDao = new TrackPlaylistDao(activity);
        final AppSettings appSettings = new AppSettings(activity);
        final EditText editText;
        final InputMethodManager inputMgr = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        // The keyboard is forced up as the dialog opens and hidden again on Cancel or after a
        // successful create.
        inputMgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        final ThemeColors colors = appSettings.getThemeColors();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("New Playlist");
        final LinearLayout layout = new LinearLayout(activity);

        layout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.setPadding(50, 50, 50, 0);

        editText = new EditText(activity);

        DimensionUtils.styleEditText(editText, colors.getAccentColor());
        editText.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        editText.getBackground().mutate().setColorFilter(colors.getAccentColor(),
                PorterDuff.Mode.SRC_ATOP);

        editText.setHint("Playlist name");
        editText.setTextColor(Color.BLACK);
        editText.setHintTextColor(Color.GRAY);
        editText.setFocusable(true);
        editText.requestFocus();

        layout.addView(editText);

        builder.setView(layout);

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // Trimmed first, so surrounding spaces never reach the stored name.
                final String playlistName = editText.getText().toString().trim();

                if (TextUtils.isEmpty(playlistName)) {
                    Toast.makeText(activity, "Invalid playlist name", Toast.LENGTH_SHORT).show();
                    showCreateTrackPlaylistDialog(activity);
                } else if (!trackPlaylistDao.playlistExists(playlistName)) {
                    // The empty track playlist starts with an empty cover and a count of 0, and
                    // insertTrackIntoPlaylist fills both in later.
                    trackPlaylistDao.insertPlaylist(new MyPlayListObject(appSettings.getNextPlaylistId(), playlistName, "", 0));

                    inputMgr.hideSoftInputFromWindow(editText.getWindowToken(), 0);

                    Toast.makeText(activity, "Create playlist " + playlistName + " successed", Toast.LENGTH_SHORT).show();

                    Intent intent = new Intent("action.playmp3.tubefree.ACTION_REFRESH_MYPLAYLIST");

                    activity.sendBroadcast(intent);

                    // The counter is advanced only after a successful insert, so retries after a
                    // rejected name reuse the same id.
                    appSettings.setNextPlaylistId(appSettings.getNextPlaylistId() + 1);
                } else {
                    Toast.makeText(activity, "Playlist " + playlistName + " already existed. Please try again", Toast.LENGTH_SHORT).show();
                    showCreateTrackPlaylistDialog(activity);
                }
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                inputMgr.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        });

        final AlertDialog alert = builder.create();

        alert.show();

        Button negative = alert.getButton(Dialog.BUTTON_NEGATIVE);
        Button positive = alert.getButton(Dialog.BUTTON_POSITIVE);

        negative.setTextColor(colors.getAccentColor());
        positive.setTextColor(colors.getAccentColor());
    }

    /**
     * Remove track from playlist
     */
    public static void removeTrackFromPlaylist(Activity activity, TrackObject trackObject) {
        final TrackPlaylistEntryDao trackPlaylistEntryDao = new TrackPlaylistEntryDao(activity);
        final TrackPlaylistDao trackPlaylistDao = new TrackPlaylistDao(activity);
        final TrackManager trackManager = new TrackManager(activity);
        // The track's getPlaylistId selects the playlist to update and the entry to delete.
        final MyPlayListObject playlist = trackPlaylistDao.getPlaylist(trackObject.getPlaylistId());

        trackPlaylistEntryDao.deleteEntry(trackObject.getPlaylistId(), trackObject.getKey());

        // The count goes down by one but is clamped at zero: 5 becomes 4, and 0 stays 0.
        if (playlist.getCount() > 0) {
            playlist.setCount(playlist.getCount() - 1);
        } else {
            playlist.setCount(0);
        }

        // The count is written first, and the cover is then chosen again in the next step.
        trackPlaylistDao.updateImageAndCount(playlist);

        // The cover is set to the first image that getPlaylistTracks returns for this playlist id,
        // or to an empty string when the list is empty.
        final List<TrackObject> tracks = trackManager.getPlaylistTracks(trackObject.getPlaylistId());

        if (tracks.size() <= 0) {
            trackPlaylistDao.updateImage(new MyPlayListObject(trackObject.getPlaylistId(), "", "", 0));
        } else {
            trackPlaylistDao.updateImage(new MyPlayListObject(trackObject.getPlaylistId(), "", tracks.get(0).getImage(), 0));
        }

        activity.sendBroadcast(new Intent("action.playmp3.tubefree.ACTION_REFRESH_MYPLAYLIST"));
        // Unlike removeVideoFromPlaylist, this path also shows a toast after the broadcast.
        Toast.makeText(activity, "Remove track successful", Toast.LENGTH_SHORT).show();
    }

    /**
     * Show dialog to create new video playlist from a list of videos
     */
    public static void createPlaylistWithVideosDialog(final Activity activity, final ArrayList<VideoObject> videos) {
        // Builds a new video playlist holding a whole list of videos in one step, after a name has
        // been accepted.
        final VideoPlaylistEntryDao videoPlaylistEntryDao = new VideoPlaylistEntryDao(activity);
        final PlaylistStore playlistStore = new PlaylistStore(activity);
        final HistoryDatabase historyDatabase = new HistoryDatabase(activity);
        final AppSettings appSettings = new AppSettings(activity);
        final ThemeColors colors = appSettings.getThemeColors();
        final EditText editText;
        final InputMethodManager inputMgr = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        inputMgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("New Playlist");
        final LinearLayout layout = new LinearLayout(activity);

        layout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.setPadding(50, 50, 50, 0);

        editText = new EditText(activity);
        editText.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        DimensionUtils.styleEditText(editText, colors.getAccentColor());

        editText.getBackground().mutate().setColorFilter(colors.getAccentColor(),
                PorterDuff.Mode.SRC_ATOP);
        editText.setFocusable(true);
        editText.requestFocus();

        editText.setHint("Playlist name");
        editText.setTextColor(Color.BLACK);
        editText.setHintTextColor(Color.GRAY);

        layout.addView(editText);

        builder.setView(layout);

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                final String playlistName = editText.getText().toString().trim();

                if (TextUtils.isEmpty(playlistName)) {
                    Toast.makeText(activity, "Invalid playlist name", Toast.LENGTH_SHORT).show();
                    // The same list is passed back in, so a retry keeps every selected video.
                    createPlaylistWithVideosDialog(activity, videos);
                } else if (!playlistStore.playlistExists(playlistName)) {
                    inputMgr.hideSoftInputFromWindow(editText.getWindowToken(), 0);

                    // The id is captured once into playlistId, and the counter is advanced right
                    // after the insert. The loop below still uses the captured id even though the
                    // counter has already moved. Example: counter 7 gives playlist 7, the counter
                    // becomes 8, and every entry uses 7.
                    final int playlistId = appSettings.getNextPlaylistId();

                    // Requires a non-empty list: the cover is the last video's image and the count
                    // is the list size, so with three videos the count stored is 3. An empty list
                    // makes videos.get(-1) throw IndexOutOfBoundsException.
                    playlistStore.insertPlaylist(new MyPlayListObject(playlistId, playlistName, videos.get(videos.size() - 1).getImage(), videos.size()));
                    appSettings.setNextPlaylistId(appSettings.getNextPlaylistId() + 1);

                    // One entry and one history insert are made per video, in list order, with no
                    // duplicate check, so a key listed twice gets two entry inserts.
                    for (int i = 0; i < videos.size(); i++) {
                        final VideoObject videoObject = videos.get(i);

                        videoPlaylistEntryDao.insertEntry(new PlaylistEntry(playlistId, videoObject.getKey()));
                        historyDatabase.insertVideo(videoObject);
                    }

                    // The toast reports the size of the list that was passed in.
                    Toast.makeText(activity, "Add " + videos.size() + " videos to Playlist " + playlistName + " success", Toast.LENGTH_SHORT).show();

                    activity.sendBroadcast(new Intent("action.playmp3.tubefree.ACTION_REFRESH_MYPLAYLIST"));
                } else {
                    Toast.makeText(activity, "Playlist " + playlistName + " already existed. Please try again", Toast.LENGTH_SHORT).show();
                    createPlaylistWithVideosDialog(activity, videos);
                }
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                inputMgr.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        });

        final AlertDialog dialog = builder.create();

        if (!DimensionUtils.isTablet(activity)) {
            final Window window = dialog.getWindow();
            final WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.gravity = Gravity.CENTER;
            wlp.y = -150;
        }

        dialog.getWindow().setType(DimensionUtils.getWindowType());
        dialog.show();

        Button negative = dialog.getButton(Dialog.BUTTON_NEGATIVE);
        Button positive = dialog.getButton(Dialog.BUTTON_POSITIVE);

        negative.setTextColor(appSettings.getThemeColors().getAccentColor());
        positive.setTextColor(appSettings.getThemeColors().getAccentColor());
    }

    /**
     * Confirm deletion of track playlist
     */
    public static void confirmDeleteTrackPlaylist(final Context context, final MyPlayListObject playlistObject) {
        // Only the theme colors are needed from AppSettings, to tint the buttons.
        final ThemeColors colors = (new AppSettings(context)).getThemeColors();
        final TrackPlaylistDao trackPlaylistDao = new TrackPlaylistDao(context);

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Not cancelable, so only Ok (delete by id, broadcast and toast) or Cancel closes the
        // prompt.
        builder.setMessage("Do you want delete " + playlistObject.getName() + "?").setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        trackPlaylistDao.deletePlaylist(playlistObject.getId());
                        Intent intent = new Intent("action.playmp3.tubefree.ACTION_REFRESH_MYPLAYLIST");
                        context.sendBroadcast(intent);

                        Toast.makeText(context, "Delete playlist successful", Toast.LENGTH_SHORT).show();
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        final AlertDialog alert = builder.create();
        alert.show();

        Button negative = alert.getButton(Dialog.BUTTON_NEGATIVE);
        Button positive = alert.getButton(Dialog.BUTTON_POSITIVE);

        negative.setTextColor(colors.getAccentColor());
        positive.setTextColor(colors.getAccentColor());
    }

    /**
     * Show dialog to create new track playlist
     */
    public static void createPlaylistWithTracksDialog(final Activity activity, final ArrayList<TrackObject> tracks) {
        // Same stores as the single-track create dialog, used here for a list of tracks.
        final TrackPlaylistEntryDao trackPlaylistEntryDao = new TrackPlaylistEntryDao(activity);
        final TrackManager trackManager = new TrackManager(activity);
        final TrackPlaylistDao trackPlaylistDao = new TrackPlaylistDao(activity);
        final AppSettings appSettings = new AppSettings(activity);
        final ThemeColors colors = appSettings.getThemeColors();
        final EditText editText;
        final InputMethodManager inputMgr = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        inputMgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("New Playlist");
        final LinearLayout layout = new LinearLayout(activity);

        layout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.setPadding(50, 50, 50, 0);

        editText = new EditText(activity);
        editText.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        DimensionUtils.styleEditText(editText, colors.getAccentColor());

        editText.getBackground().mutate().setColorFilter(colors.getAccentColor(), PorterDuff.Mode.SRC_ATOP);
        editText.setFocusable(true);
        editText.requestFocus();

        editText.setHint("Playlist name");
        editText.setTextColor(Color.BLACK);
        editText.setHintTextColor(Color.GRAY);

        layout.addView(editText);

        builder.setView(layout);

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                final String playlistName = editText.getText().toString().trim();

                if (TextUtils.isEmpty(playlistName)) {
                    Toast.makeText(activity, "Invalid playlist name", Toast.LENGTH_SHORT).show();
                    // Retried with the same list, so the selection is kept.
                    createPlaylistWithTracksDialog(activity, tracks);
                } else if (!trackPlaylistDao.playlistExists(playlistName)) {
                    inputMgr.hideSoftInputFromWindow(editText.getWindowToken(), 0);

                    // Captured once before the counter moves, so every entry below uses the new
                    // playlist's id.
                    final int playlistId = appSettings.getNextPlaylistId();
                    // Requires a non-empty list, since the cover comes from the last track. The
                    // stored count is the full list size, duplicates included.
                    trackPlaylistDao.insertPlaylist(new MyPlayListObject(playlistId, playlistName, tracks.get(tracks.size() - 1).getImage(), tracks.size()));
                    appSettings.setNextPlaylistId(appSettings.getNextPlaylistId() + 1);

                    for (int i = 0; i < tracks.size(); i++) {
                        final TrackObject trackObject = tracks.get(i);

                        // Unlike the video version, each track is checked first, so repeated keys
                        // give one entry each while the count above still reflects the full list.
                        // Example: keys a, b, a give a count of 3 but entries only for a and b.
                        if (!trackPlaylistEntryDao.isTrackInPlaylist(playlistId, trackObject.getKey())) {
                            trackPlaylistEntryDao.insertEntry(playlistId, trackObject.getKey());

                            // A track is saved only when it has just been linked and TrackManager
                            // does not already hold it.
                            if (!trackManager.isTrackSaved(trackObject.getKey())) {
                                trackManager.insertTrack(trackObject);
                            }
                        }
                    }

                    // The toast reports tracks.size(), which counts repeated keys as well.
                    Toast.makeText(activity, "Add " + tracks.size() + " tracks to Playlist " + playlistName + " success", Toast.LENGTH_SHORT).show();

                    activity.sendBroadcast(new Intent("action.playmp3.tubefree.ACTION_REFRESH_MYPLAYLIST"));
                } else {
                    Toast.makeText(activity, "Playlist " + playlistName + " already existed. Please try again", Toast.LENGTH_SHORT).show();

                    createPlaylistWithTracksDialog(activity, tracks);
                }
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                inputMgr.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        });

        final AlertDialog alert = builder.create();
        alert.show();

        Button negative = alert.getButton(Dialog.BUTTON_NEGATIVE);
        Button positive = alert.getButton(Dialog.BUTTON_POSITIVE);

        negative.setTextColor(colors.getAccentColor());
        positive.setTextColor(colors.getAccentColor());
    }
}
