package com.daltedex.presentation.service.toast;

import com.daltedex.presentation.service.PresentationSystem;
import com.daltedex.presentation.service.action.PresentAction;

/** One promotion: the notification it shows and the action its click runs. */
public class PresentToast {
    private final String mId;
    public final String title;
    public final String text;
    private final String mActionConfirm;
    public final boolean clickClean;
    public final PresentAction action;

    public PresentToast(String id, String title, String text, String actionConfirm, boolean clickClean, PresentAction action) {
        mId = id;
        this.title = title;
        this.text = text;
        mActionConfirm = actionConfirm;
        this.clickClean = clickClean;
        this.action = action;
    }

    public String getId() {
        return mId;
    }

    public String getActionConfirm() {
        return mActionConfirm;
    }

    /** The click was handled by the action. */
    public void onToastClicked() {
        PresentationSystem.getInstance().actionPerformed(0, "CLICKED", mId);
    }
}
