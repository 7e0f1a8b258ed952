/*
 * Builds a pager with one page for each entry in HINTS. Each page's canvas is set up through a
 * fragment lifecycle callback once its fragment view exists, not in the adapter. When a page's
 * canvas reports that it is filled, the pager advances, or after the last page SubscribeActivity
 * opens and the guide finishes. Each step shown and each step passed is recorded through
 * bbase.usage().
 */
package landero.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.daltedex.business.bbase;

import landero.R;
import landero.common.UsageConst;
import landero.fragment.GuideFragment;
import landero.view.SimpleGuideCanvas;

/**
 * The first-run guide: one GuideFragment page a step, each with a SimpleGuideCanvas whose empty
 * cells are to be coloured, by taps and then by a long press and drag. The last step leads on to
 * the subscription page.
 */
public class SimpleGuideActivity extends AppCompatActivity {
    /** The colour id of the cells the guide empties. */
    private static final int GUIDE_ID = 0;
    /**
     * Its length sets the number of pages and marks the last step; page i shows HINTS[i].
     */
    private static final int[] HINTS = {R.string.guide_step_tap, R.string.guide_step_drag};
    private ViewPager mPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_guide);
        mPager = findViewById(R.id.guide_pager);
        mPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Every page uses the same layout; initStep sets what differs between steps.
                return GuideFragment.newInstance(R.layout.guide_step);
            }

            @Override
            public int getCount() {
                return HINTS.length;
            }
        });
        // With false, only this manager's own fragments are reported, not their child fragments.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
                // FragmentPagerAdapter tags each page with its position, after the last ':'.
                initStep(v, Integer.parseInt(f.getTag().substring(f.getTag().lastIndexOf(':') + 1)));
            }
        }, false);
        // Only the first step is recorded here; onAllPixelFilled records each later step when the
        // pager moves to it.
        bbase.usage().record(UsageConst.SIMPLE_GUIDE_STEP_1);
    }

    private void initStep(View page, int step) {
        ((TextView) page.findViewById(R.id.guide_step_text)).setText(HINTS[step]);
        SimpleGuideCanvas canvas = page.findViewById(R.id.guide_canvas);
        canvas.setTouchGuide();
        canvas.setCanDrawId(GUIDE_ID);
        // Only the second page (step 1) switches the canvas to long-press mode; the first stays on
        // taps.
        canvas.setLongPressMode(step == 1);
        canvas.setGuideCallBack(new SimpleGuideCanvas.GuideCallBack() {
            @Override
            public void onLongPress() {
            }

            @Override
            public void onActionUp() {
            }

            @Override
            public void onPixelFilled(int col, int row) {
            }

            @Override
            public void onAllPixelFilled() {
                // Event numbers count from 1: passing step 0 records "simple_guide_step_pass_1"
                // and then "simple_guide_step_2".
                bbase.usage().record("simple_guide_step_pass_" + (step + 1));
                // With two hints, step 0 moves the pager to page 1, and step 1, the last, leads to
                // the subscription page.
                if (step + 1 < HINTS.length) {
                    mPager.setCurrentItem(step + 1);
                    bbase.usage().record("simple_guide_step_" + (step + 2));
                } else {
                    startActivity(new Intent(SimpleGuideActivity.this, SubscribeActivity.class));
                    // Finishing removes the guide from the back stack, so Back from the
                    // subscription page does not return to it.
                    finish();
                }
            }
        });
    }
}
