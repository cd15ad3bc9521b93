/*
 * Sizes a view as a large square, fitted to the screen minus a fixed band reserved for surrounding
 * UI. scaleLargeView also shortens the view to leave at least 100dp of the longer screen side
 * free, while scaleBlazarView keeps it square. Both store the resulting height in the static
 * blazarViewHeight, which is shared by every instance and overwritten on each call.
 */
package ly.appt.newphoto;

import android.app.Fragment;
import android.util.DisplayMetrics;
import android.view.View;

public class LargeViewFragment extends Fragment {

    /**
     * 400 is only the value before either method has run; after that it holds the height last
     * applied.
     */
    public static int blazarViewHeight = 400;

    public void scaleLargeView(View view)
    {

        android.view.ViewGroup.LayoutParams params = view.getLayoutParams();
        android.view.Display display = getActivity().getWindowManager().getDefaultDisplay();

        int width_in_scr;
        int newHeight;
        // Converted to pixels on the next line; at density 3, 142dp becomes 426px.
        double UIHeight = 142;//  action bar, bottom 2 lines and anotations in dp.
        UIHeight = UIHeight *getResources().getDisplayMetrics().density;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2)
        {
            android.graphics.Point scrSize = new android.graphics.Point ();
            display.getSize(scrSize);
            newHeight = scrSize.y  - (int)UIHeight;
            width_in_scr = scrSize.x;
        }
        else
        {
            newHeight =display.getHeight() - (int)UIHeight;
            width_in_scr = display.getWidth();
        }
        // The side is the larger of the remaining height and the screen width. At 1080x1920 and
        // density 3: 1920 − 426 = 1494 ≥ 1080, so the view is 1494 square. The longer side then
        // leaves (1920 − 1494) / 3 = 142dp, over 100, so it stays square.
        if (newHeight >= width_in_scr)
            width_in_scr = newHeight;
        params.width = width_in_scr;
        params.height = params.width;

        DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();
        int w = 0;
        android.graphics.Point scrSize = new android.graphics.Point();
        display.getSize(scrSize);

        if (scrSize.x > scrSize.y) {
            w = scrSize.x;
        } else {
            w = scrSize.y;
        }
        int actionBarHeight = 0;
        // keep at least 100dp of the longer screen side free below the view
        int iRemainingScreenSpace = (int) (( w - params.height - actionBarHeight) / dm.density);
        if (iRemainingScreenSpace < 100) {
            // In landscape, 1920x1080 at density 3, the side is 1920 and 0dp remains. The height
            // therefore drops to 1920 − 300 = 1620 while the width stays 1920.
            params.height = (int) (w - actionBarHeight - (100 * dm.density));

        }
        blazarViewHeight = params.height;

        view.setLayoutParams(params);

    }

    /**
     * Same sizing as scaleLargeView without the 100dp cap, so the view always stays square.
     */
    void scaleBlazarView( View view)
    {
        android.view.ViewGroup.LayoutParams params = view.getLayoutParams();
        android.view.Display display = getActivity().getWindowManager().getDefaultDisplay();

        int width_in_scr;
        int newHeight;
        double UIHeight = 142;//  action bar, bottom 2 lines and anotations in dp.
        UIHeight = UIHeight *getResources().getDisplayMetrics().density;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2)
        {
            android.graphics.Point scrSize = new android.graphics.Point ();
            display.getSize(scrSize);
            newHeight = scrSize.y  - (int)UIHeight;
            width_in_scr = scrSize.x;
        }
        else
        {
            newHeight =display.getHeight() - (int)UIHeight;
            width_in_scr = display.getWidth();
        }
        if (newHeight >= width_in_scr)
            width_in_scr = newHeight;
        params.width = width_in_scr;
        params.height = params.width;

        DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();
        int w = 0;
        android.graphics.Point scrSize = new android.graphics.Point();
        display.getSize(scrSize);

        if (scrSize.x > scrSize.y) {
            w = scrSize.x;
        } else {
            w = scrSize.y;
        }
        int actionBarHeight = 0;
        int iRemainingScreenSpace = (int) (( w - params.height - actionBarHeight) / dm.density);
        blazarViewHeight = params.height;

        view.setLayoutParams(params);
    }
}
