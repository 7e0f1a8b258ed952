/*
 * Builds an action from an XML element whose keyWord attribute must be non-empty, and on click
 * passes that keyword to the presentation system's action driver as a search; it never matches a
 * reported action.
 */
package com.daltedex.presentation.service.action;

import android.os.RemoteException;
import android.text.TextUtils;

import com.daltedex.presentation.service.PresentationSystem;
import com.daltedex.presentation.service.toast.PresentToast;

import org.xmlpull.v1.XmlPullParser;

public class SearchAction extends PresentAction {
	private String mKeyWord;

	public SearchAction(XmlPullParser parser) {
		super(parser);
		mKeyWord = parser.getAttributeValue(null, "keyWord");
		// A missing or empty keyWord makes construction throw, so mKeyWord is never empty
		// afterwards.
		if (TextUtils.isEmpty(mKeyWord)) {
			throw new IllegalArgumentException("keyWord");
		}
	}

	@Override
	public void dumpSpecial() {

	}

	@Override
	public boolean meetAction(int actionType, String[] aux) {
		return false;
	}

	@Override
	public void onClick(PresentToast pt, boolean afterConfirm) {
		if(PresentationSystem.getInstance().getActionDriver() != null){
			// A RemoteException from the driver is only printed, and the click has no further
			// effect.
			try {
				PresentationSystem.getInstance().getActionDriver().search(mKeyWord);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

	}

}
