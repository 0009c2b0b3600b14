/*
 * Offers a two-stage rating prompt. The first panel asks like or unlike, and unlike dismisses.
 * Like swaps in a second panel of five star targets; each calls setRating, which fills the stars
 * and records whether the score counts as high. The OK button refuses to close until some star was
 * picked. It opens the app's market page only for a high score, then dismisses. The star views are
 * looked up in onCreate, so setRating works only after the dialog has been created.
 */
package com.fentedex.faceid.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.fentedex.faceid.R;
import com.fentedex.faceid.util.CommonUtils;

public class RatingDialog extends Dialog implements View.OnClickListener {

    private Context context;

    private ImageView star1;
    private ImageView star2;
    private ImageView star3;
    private ImageView star4;
    private ImageView star5;

    /**
     * Set to true by every setRating call, including values outside 1 to 5. Those values match no
     * case and leave the stars and highRated unchanged.
     */
    private boolean hasSelected = false;
    /**
     * True only after a rating of 4 or 5; decides whether OK opens the market page.
     */
    private boolean highRated = false;

    public RatingDialog(Context context) {
        super(context);
        this.context = context;
        // The transparent window background leaves only the layout's own drawn area visible.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * Fills the first rating stars and empties the rest. For example, setRating(3) selects star1
     * to star3, clears star4 and star5, and sets highRated false. Needs onCreate to have assigned
     * the star fields.
     */
    public void setRating(int rating) {
        switch (rating) {
            case 1:
                star1.setImageResource(R.drawable.rate_selected);
                star2.setImageResource(R.drawable.rate_unselected);
                star3.setImageResource(R.drawable.rate_unselected);
                star4.setImageResource(R.drawable.rate_unselected);
                star5.setImageResource(R.drawable.rate_unselected);
                highRated = false;
                break;
            case 2:
                star1.setImageResource(R.drawable.rate_selected);
                star2.setImageResource(R.drawable.rate_selected);
                star3.setImageResource(R.drawable.rate_unselected);
                star4.setImageResource(R.drawable.rate_unselected);
                star5.setImageResource(R.drawable.rate_unselected);
                highRated = false;
                break;
            case 3:
                star1.setImageResource(R.drawable.rate_selected);
                star2.setImageResource(R.drawable.rate_selected);
                star3.setImageResource(R.drawable.rate_selected);
                star4.setImageResource(R.drawable.rate_unselected);
                star5.setImageResource(R.drawable.rate_unselected);
                highRated = false;
                break;
            case 4:
                star1.setImageResource(R.drawable.rate_selected);
                star2.setImageResource(R.drawable.rate_selected);
                star3.setImageResource(R.drawable.rate_selected);
                star4.setImageResource(R.drawable.rate_selected);
                star5.setImageResource(R.drawable.rate_unselected);
                highRated = true;
                break;
            case 5:
                star1.setImageResource(R.drawable.rate_selected);
                star2.setImageResource(R.drawable.rate_selected);
                star3.setImageResource(R.drawable.rate_selected);
                star4.setImageResource(R.drawable.rate_selected);
                star5.setImageResource(R.drawable.rate_selected);
                highRated = true;
                break;
        }
        hasSelected = true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Hides the like/unlike panel and reveals the star panel in its place; the dialog
            // stays open.
            case R.id.like_btn:
                findViewById(R.id.select_layout).setVisibility(View.GONE);
                findViewById(R.id.rate_layout).setVisibility(View.VISIBLE);
                break;

            case R.id.unlike_btn:
                dismiss();
                break;

            case R.id.rate_1:
                setRating(1);
                break;

            case R.id.rate_2:
                setRating(2);
                break;

            case R.id.rate_3:
                setRating(3);
                break;

            case R.id.rate_4:
                setRating(4);
                break;

            case R.id.rate_5:
                setRating(5);
                break;

            case R.id.rate_cancel:
                dismiss();
                break;

            case R.id.rate_ok:
                // Trace: OK with no star picked shows a toast and keeps the dialog open. After
                // setRating(2) it just dismisses. After setRating(5) it opens the market page and
                // then dismisses.
                if (!hasSelected) {
                    Toast.makeText(context, context.getString(R.string.select_score_first), Toast.LENGTH_LONG).show();
                } else {
                    if (highRated) {
                        // The market URI is built by CommonUtils from this app's own package name
                        // and opened with ACTION_VIEW from the dialog's context.
                        final Intent intent = new Intent(Intent.ACTION_VIEW, CommonUtils.getMarketUri(getContext().getPackageName()));
                        getContext().startActivity(intent);
                    }
                    dismiss();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rating);
        findViewById(R.id.unlike_btn).setOnClickListener(this);
        findViewById(R.id.like_btn).setOnClickListener(this);

        star1 = findViewById(R.id.star_1);
        star2 = findViewById(R.id.star_2);
        star3 = findViewById(R.id.star_3);
        star4 = findViewById(R.id.star_4);
        star5 = findViewById(R.id.star_5);
        findViewById(R.id.rate_1).setOnClickListener(this);
        findViewById(R.id.rate_2).setOnClickListener(this);
        findViewById(R.id.rate_3).setOnClickListener(this);
        findViewById(R.id.rate_4).setOnClickListener(this);
        findViewById(R.id.rate_5).setOnClickListener(this);

        findViewById(R.id.rate_cancel).setOnClickListener(this);
        findViewById(R.id.rate_ok).setOnClickListener(this);
    }
}
