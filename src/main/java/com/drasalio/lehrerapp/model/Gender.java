package com.drasalio.lehrerapp.model;

import com.drasalio.lehrerapp.R;
import com.drasalio.lehrerapp.util.AppUtils;

/**
 * The student gender as held in the students object. The enum contains the
 * default placeholder icons to be displayed when no student image is available.
 *
 */
public enum Gender {

    /**
     * fromJson and toStudentJson use ordinals, so reordering or inserting constants changes what
     * the server receives.
     */
    UNDEFINED(R.string.label_set_gender, R.drawable.img_nogender),
    FEMALE(R.string.label_female, R.drawable.img_female),
    MALE(R.string.label_male, R.drawable.img_male);

    private int labelResId;
    private int iconResId;

    Gender(int labelResId, int iconResId) {
        this.labelResId = labelResId;
        this.iconResId = iconResId;
    }

    public int getLabelResId() {
        return labelResId;
    }

    public int getIconResId() {
        return iconResId;
    }

    @Override
    public String toString() {
        // Needs AppUtils resources to be available whenever a label is printed.
        return AppUtils.getResources().getString(getLabelResId());
    }

}
