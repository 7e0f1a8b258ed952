/*
 * Supplies the "Presentation" configuration result. When a default is needed, it reads JSON from
 * the first source available: the path reported by the native app info, a file in the app's files
 * directory, a bundled asset, and finally the embedded string. Both validation checks return
 * false, and the current result is the first entry of mResult.
 */
package com.daltedex.noah.presentation.ararat;

import android.os.RemoteException;
import android.text.TextUtils;

import com.daltedex.noah.ararat.DataResult;
import com.daltedex.presentation.sdk.utils.FileUtil;
import com.daltedex.presentation.service.PresentationSystem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class PresentationConfResult extends DataResult {

    private static final String tag = "PresentationConfResult";

    private static final String CONF_FILE_NAME = "tp_config";
    /**
     * The last-resort JSON uses the same "config" and "urlpack" layout that DataRequest reads; the
     * locale entry has assign 1, so a runtime value replaces "zh-cn" when one is supplied.
     */
    private static final String PRESENTATION_CONF = "{\"config\":{\"update_interval\":3600,\"enable\":1,\"module_name\":" +
            "\"notification_center\",\"conf_version\":1,\"connection\":\"Any\",\"domain_name\":{\"name\": \"domain_name\"," +
            "\"value\":\"http://ws2.example\",\"assign\":0}},\"urlpack\":{\"locale\":{\"enable\":1,\"value\":\"zh-cn" +
            "\",\"name\":\"locale\",\"assign\":1},\"data_name\":{\"enable\":1,\"value\":\"Presentation\",\"name\":\"data_" +
            "name\",\"assign\":0}}}";

    public PresentationConfResult() {
        super("Presentation");
    }

    @Override
    protected boolean checkData() {
        // Both checks report false for this result type, regardless of content.
        return false;
    }

    @Override
    protected boolean checkFormat() {
        return false;
    }

    @Override
    protected String getDefaultResult() {
        InputStream is = null;
        try {
            String filepath = null;
            try {
                // On a remote failure the path stays null, so the lookup falls through to the
                // files directory or the asset.
                filepath = PresentationSystem.getInstance().getNativeAppInfo().getTPConfigPath();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            File outFile = null;
            if (!TextUtils.isEmpty(filepath)) {
                outFile = new File(filepath);
            }
            File presentFile = new File(PresentationSystem.getInstance().getContext().getFilesDir(),
                    CONF_FILE_NAME);
            // The order of precedence is the external path, then the files-directory copy, then
            // the asset; opening a missing asset throws IOException.
            if (outFile != null && outFile.exists()) {
                is = new FileInputStream(outFile);
            } else if (presentFile.exists()) {
                is = new FileInputStream(presentFile);
            } else {
                is = PresentationSystem.getInstance().getContext().getAssets().open(CONF_FILE_NAME);
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            FileUtil.copy(is, baos);
            // The bytes are decoded as UTF-8; the finally block still closes the stream before
            // this value is returned.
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

        // Reached only after an IOException, so callers always get some JSON.
        return PRESENTATION_CONF;
    }

    /**
     * Presentation keeps a single entry, so this reads index 0 and expects mResult to be
     * non-empty.
     */
    @Override
    protected String getCurrentResult() {
        // presentation return only one data
        return mResult.get(0);
    }
}
