package com.daltedex.presentation.service.action;

import com.daltedex.presentation.service.toast.PresentToast;

import org.xmlpull.v1.XmlPullParser;

/** What a promotion does when it is clicked; read from its element in the rules. */
public abstract class PresentAction {
    /** The clean type that the action's outcome acknowledges; 0 for none. */
    public int cleanAcknowledge;
    public final String tag;

    public PresentAction(XmlPullParser parser) {
        tag = parser.getName();
    }

    public abstract void dumpSpecial();

    /** Whether a reported action (its type and arguments) is this one. */
    public abstract boolean meetAction(int actionType, String[] args);

    public abstract void onClick(PresentToast pt, boolean afterConfirm);

    /** Whether the action can run on this device now; the promotion shows only then. */
    public boolean meetCondition() {
        return true;
    }
}
