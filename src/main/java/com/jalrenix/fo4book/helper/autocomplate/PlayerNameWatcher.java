/*
 * Looks up player names as the user types. On each change it takes the segment after the last
 * comma, drops a trailing unfinished Korean jamo, and runs a substring search on the attached
 * names database. Up to 50 matches go with the full text to
 * SearchPlayerFragment.updateSuggestions. The fragment given must be a SearchPlayerFragment, or
 * the cast throws.
 */
package com.jalrenix.fo4book.helper.autocomplate;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.Editable;
import android.text.TextWatcher;

import androidx.fragment.app.Fragment;

import com.jalrenix.fo4book.cardmaker.SearchPlayerFragment;
import com.jalrenix.fo4book.helper.DatabaseHelper;

import java.util.ArrayList;

public class PlayerNameWatcher implements TextWatcher {

    Fragment fragment;

    public PlayerNameWatcher(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        try {
            // 마~지막 콤마가 나올때까지 substring한다
            String[] array = s.toString().split(",");

            // split drops trailing empty strings: "A," gives ["A"], "," gives an empty array that
            // skips the search, and "" gives [""], which matches every name.
            if (array.length > 0) {
                String string = array[array.length - 1];

                /**
                 * 자모 체크
                 */
                if (string.length() > 1) {

                    // Only segments of two or more characters are trimmed, so a lone jamo is still
                    // searched as typed.
                    String lastWord = String.valueOf(string.charAt(string.length() - 1));

                    // A trailing compatibility consonant or vowel means a syllable is still being
                    // composed. "손ㅎ" is searched as "손", so matches stay visible while typing.
                    if (lastWord.matches(".*[ㄱ-ㅎㅏ-ㅣ]+.*")) {
                        String tmpProvideString = string.substring(0, string.length() - 1);

                        string = tmpProvideString;
                    }
                }

                DatabaseHelper dbh = new DatabaseHelper();
                SQLiteDatabase names = dbh.openWithAttachments();

                // The term is bound as a parameter and wrapped in % on both sides for a substring
                // match. LIMIT 0, 50 returns at most 50 rows.
                String sql = "SELECT NAME FROM names.PLAYER_NAMES WHERE NAME LIKE '%' || ? || '%' LIMIT 0, 50";
                Cursor cursor = names.rawQuery(sql, new String[]{string});
                cursor.moveToFirst();

                ArrayList<String> arr = new ArrayList<>();

                // The do-while reads a row only when the query returned any, since moveToFirst has
                // already run.
                if (cursor.getCount() > 0) {
                    do {
                        arr.add(cursor.getString(cursor.getColumnIndex("NAME")));
                    } while (cursor.moveToNext());
                }

                cursor.close();
                dbh.close();

                ((SearchPlayerFragment) fragment).updateSuggestions(arr.toArray(new String[arr.size()]), s.toString());
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

    }


}
