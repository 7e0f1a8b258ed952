/*
 * Supplies the "Presentation" rules result as XML. getCurrentResult wraps every received fragment
 * in one Rules element, and checkData accepts it only if PresentConfigParser can parse that
 * string. The default comes from a local config path or a bundled asset, and falls back to an
 * empty Rules document.
 */
package com.daltedex.noah.presentation.ararat;

import android.os.RemoteException;
import android.text.TextUtils;

import com.daltedex.noah.ararat.DataResult;
import com.daltedex.presentation.sdk.utils.FileUtil;
import com.daltedex.presentation.service.PresentationSystem;
import com.daltedex.presentation.service.config.PresentConfigParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

public class PresentationDataResult extends DataResult {

    private static final String PRESENT_FILE_NAME = "tp_promo.xml";

    public PresentationDataResult() {
        super("Presentation");
    }

    @Override
    protected boolean checkData() {
        // checkData validates the combined document, not the individual fragments; an IOException,
        // an XML parse error or a null parse result all yield false.
        PresentConfigParser configParser = new PresentConfigParser();
        String config = getCurrentResult();
        Object list = null;
        try {
            list = configParser.parseString(config);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        if (list == null) {
            return false;
        }
        return true;
    }

    @Override
    protected boolean checkFormat() {
        // The format check always passes, so validation rests on checkData alone.
        return true;
    }

    @Override
    protected String getCurrentResult() {
        // For example, mResult holding "<a/>" and "<b/>" gives "<Rules>\n<a/>\n<b/>\n</Rules>"; an
        // empty mResult gives "<Rules>\n</Rules>", the same as the fallback below.
        StringBuilder sb = new StringBuilder();

        sb.append("<Rules>\n");
        for (String res : mResult) {
            sb.append(res).append('\n');
        }
        sb.append("</Rules>");

        return sb.toString();
    }

    @Override
    protected String getDefaultResult() {
        InputStream is = null;
        try {
            String filepath = null;
            try {
                // On a remote failure the path stays null and the bundled asset is used.
                filepath = PresentationSystem.getInstance().getNativeAppInfo().getLocalConfigPath();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            File outFile = null;
            if (!TextUtils.isEmpty(filepath)) {
                outFile = new File(filepath);
            }
            // Unlike the configuration result, there is no files-directory step: the external file
            // wins, otherwise the asset is opened.
            if (outFile != null && outFile.exists()) {
                is = new FileInputStream(outFile);
            } else {
                is = PresentationSystem.getInstance().getContext().getAssets().open(PRESENT_FILE_NAME);
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            FileUtil.copy(is, baos);
            return baos.toString("utf-8");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Reached only after an IOException, giving an empty but well-formed rules document.
        return "<Rules>\n</Rules>";
    }
}
