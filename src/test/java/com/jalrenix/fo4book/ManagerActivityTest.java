/*
 * Checks the manager list's formation and trait filters and its name search against the data the
 * server returns. The names helper reads the rendered rows, and each step waits until the shown
 * names match.
 */
package com.jalrenix.fo4book;

import static com.jalrenix.fo4book.TestSupport.row;
import static com.jalrenix.fo4book.TestSupport.waitFor;

import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrenix.fo4book.activity.ManagerActivity;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ManagerActivityTest {

    /**
     * Rows without a name view are skipped, and a list with no adapter yet yields an empty list,
     * so the waits can poll before data arrives.
     */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            TextView name = row(list, i).findViewById(R.id.name);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    @Test
    public void listFiltersByFormationAndSearchesByName() {
        TestSupport.server();
        ManagerActivity managers = Robolectric.buildActivity(ManagerActivity.class).setup().get();
        RecyclerView list = managers.findViewById(R.id.mRecyclerView);
        // The first load shows all four managers in the order the server gives.
        waitFor(() -> names(list).equals(List.of("박감독", "존 스미스", "카를로스", "박지성")));

        Spinner formation = managers.findViewById(R.id.formation);
        formation.setSelection(3); // 4-2-3-1
        waitFor(() -> names(list).equals(List.of("박감독")));
        // Index 0 clears the filter and brings back all four; the trait filter is tried only after
        // this reset, so the two filters never combine.
        formation.setSelection(0);
        waitFor(() -> names(list).size() == 4);
        Spinner trait = managers.findViewById(R.id.trait);
        trait.setSelection(10); // 압박 수비
        waitFor(() -> names(list).equals(List.of("박지성")));
        trait.setSelection(0);
        waitFor(() -> names(list).size() == 4);

        MaterialSearchView search = managers.findViewById(R.id.search_view);
        // A one-character query only shows a toast and leaves the list as it was.
        search.setQuery("박", true);
        waitFor(() -> "감독 이름은 2자 이상 입력해 주세요.".equals(ShadowToast.getTextOfLatestToast()));
        search.setQuery("박지성", true);
        waitFor(() -> names(list).equals(List.of("박지성")));
    }
}
