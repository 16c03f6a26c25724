package com.ixvono;

import android.widget.GridView;
import android.widget.TextView;

import com.ixvono.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app's launcher under Robolectric, its host here, against the backend stand-in from
 * stubs/, and prints what its first screen shows. Run: mvn -q test -Dtest=Start (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        MainActivity main = Portal.launch();
        System.out.println(main.getTitle() + " (backend stand-in on " + Portal.ADDRESS + ")");
        print(main, R.string.personal_services, R.id.grid_personal_categories);
        print(main, R.string.business_services, R.id.grid_business_categories);
    }

    private static void print(MainActivity main, int header, int gridId) {
        System.out.println(main.getString(header));
        GridView grid = main.findViewById(gridId);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            TextView title = grid.getAdapter().getView(i, null, grid).findViewById(R.id.tv_main_category_title);
            System.out.println("  [" + title.getText() + "]");
        }
    }
}
