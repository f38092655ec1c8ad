package com.melberia.router.config;

import android.view.View;
import android.widget.LinearLayout;

/**
 * Lets an animator read and set a view's LinearLayout weight (the "weight" property). The
 * constructor rejects other layout params, so the casts in getWeight and setWeight cannot fail.
 */
public class LinearViewWeight {

    private View view;

    public LinearViewWeight(View view) {
        if (!(view.getLayoutParams() instanceof LinearLayout.LayoutParams)) {
            throw new IllegalArgumentException("The view should have LinearLayout as parent");
        }
        this.view = view;
    }

    public float getWeight() {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        return layoutParams.weight;
    }

    public void setWeight(float weight) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        layoutParams.weight = weight;
        view.setLayoutParams(layoutParams);
    }
}
