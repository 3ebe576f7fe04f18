/*
 * Shows search suggestions in a RecyclerView, one text row per SearchSuggestion, and reports row
 * taps to an optional listener with the row's adapter position. setSuggestions replaces the list
 * and redraws every row.
 */
package unnamed;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritanex.tubefree.R;

import java.util.List;

public class SuggestionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Activity activity;
    /**
     * Null until setSuggestions is called; getItemCount treats null as an empty list.
     */
    public List<SearchSuggestion> suggestions;
    public OnSuggestionClickListener clickListener;

    public List<SearchSuggestion> getSuggestions() {
        return suggestions;
    }

    public SuggestionAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return getSuggestions() != null ? getSuggestions().size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        SuggestionViewHolder suggestionViewHolder = (SuggestionViewHolder) holder;
        // The row shows only the suggestion text.
        SearchSuggestion suggestion = getSuggestions().get(position);
        suggestionViewHolder.bodyText.setText(suggestion.getText());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).inflate(R.layout.search_suggestion_item, parent, false);
        return new SuggestionViewHolder(v);
    }

    public void setSuggestions(List<SearchSuggestion> suggestions) {
        // The list is kept by reference, so changes made to it elsewhere appear only after another
        // notify call.
        this.suggestions = suggestions;
        // Full refresh, because the new list may differ from the old one in any row.
        notifyDataSetChanged();
    }


    public void setClickListener(OnSuggestionClickListener onSuggestionClickListener){
        this.clickListener = onSuggestionClickListener;
    }

    public interface OnSuggestionClickListener  {
        void onItemClick(View view, int position);
    }


    public class SuggestionViewHolder extends RecyclerView.ViewHolder {
        public TextView bodyText;
        private ImageView leftIcon;

        public SuggestionViewHolder(View itemView) {
            super(itemView);
            leftIcon = itemView.findViewById(R.id.left_icon);
            bodyText = itemView.findViewById(R.id.body);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Can be RecyclerView.NO_POSITION (-1) when the row left the adapter before
                    // the tap; the listener receives it unchanged.
                    int position = getAdapterPosition();
                    // With no listener set, taps are ignored.
                    if (clickListener != null)
                        clickListener.onItemClick(view, position);
                }
            });
        }
    }
}
