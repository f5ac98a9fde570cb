/*
 * Stand-in for the emojicon library's EmojiconGridFragment (com.rockerhieu.emojicon), which no
 * registry here serves. A grid of the Unicode emoticons (U+1F600 to U+1F64F); a tap hands the
 * emoji to the parent fragment or activity that implements OnEmojiconClickedListener.
 */
package com.rockerhieu.emojicon;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.rockerhieu.emojicon.emoji.Emojicon;

public class EmojiconGridFragment extends Fragment {

    /**
     * The grid always shows this fixed range, 0x1F64F - 0x1F600 + 1 = 80 emoticons, unlike the
     * library's grid fragment, which shows the emoji array it is given for one category page.
     */
    private static final int FIRST = 0x1F600;
    private static final int LAST = 0x1F64F;

    public interface OnEmojiconClickedListener {
        void onEmojiconClicked(Emojicon emojicon);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GridView grid = new GridView(getActivity());
        grid.setNumColumns(7);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return LAST - FIRST + 1;
            }

            @Override
            public Emojicon getItem(int position) {
                return Emojicon.fromCodePoint(FIRST + position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView tv = convertView != null ? (TextView) convertView : new TextView(parent.getContext());
                tv.setGravity(Gravity.CENTER);
                tv.setTextSize(24);
                tv.setText(getItem(position).getEmoji());
                return tv;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Emojicon emojicon = (Emojicon) parent.getItemAtPosition(position);
                if (getParentFragment() instanceof OnEmojiconClickedListener) {
                    ((OnEmojiconClickedListener) getParentFragment()).onEmojiconClicked(emojicon);
                } else if (getActivity() instanceof OnEmojiconClickedListener) {
                    ((OnEmojiconClickedListener) getActivity()).onEmojiconClicked(emojicon);
                }
            }
        });
        return grid;
    }
}
