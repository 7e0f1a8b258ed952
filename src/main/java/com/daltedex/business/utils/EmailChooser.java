/*
 * Presents the email apps installed on the device and opens a feedback message in the app the user
 * picks. The view inflates its own layout, looks up activities that handle mailto: SENDTO intents
 * once at construction, and places itself inside a BottomSheetDialog with a four-column grid of
 * those apps. show stores the recipient and, depending on how many apps were found, shows an error
 * toast, sends straight to the single app, or opens the sheet. A tap in the sheet calls sendEmail
 * and dismisses the sheet. sendEmail builds a plain-text message carrying device, channel and
 * version details and starts it in the chosen package.
 */
package com.daltedex.business.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daltedex.business.R;
import com.daltedex.business.bbase;

import java.util.ArrayList;
import java.util.List;

public class EmailChooser extends LinearLayout {

    private BottomSheetDialog mBottomSheetDialog;
    /**
     * Filled once in init; apps installed later are not picked up by this view.
     */
    private List<ApplicationInfo> mApplicationInfo;
    private RecyclerView mRecyclerView;
    private String mVersionName;
    /**
     * Recipient saved by show so that taps in the sheet send to the same address.
     */
    private String email;

    public EmailChooser(Context context) {
        this(context, null);
    }

    public EmailChooser(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The layout must be inflated before init, because init looks up recycler_view inside this
     * view.
     */
    public EmailChooser(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.email_chooser_layout, this);
        init();
    }

    private void init() {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        // MATCH_DEFAULT_ONLY limits the result to activities that accept the DEFAULT category, the
        // ones startActivity can resolve.
        List<ResolveInfo> resolveInfos = getContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        mApplicationInfo = new ArrayList<>();
        for (ResolveInfo ri : resolveInfos) {
            mApplicationInfo.add(ri.activityInfo.applicationInfo);
        }
        mBottomSheetDialog = new BottomSheetDialog(getContext());
        // The whole chooser view becomes the sheet's content, so the sheet shows the app grid set
        // up below.
        mBottomSheetDialog.setContentView(this);

        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        mRecyclerView.setAdapter(new AppAdapter(getContext(), mApplicationInfo));
    }


    public void setVersionName(String name) {
        mVersionName = name;
    }

    public void sendEmail(Context context, String packageName, String email) {
        String subject = " Feedback";
        // The version name is read from the package only when setVersionName has not supplied one,
        // and the result is kept for later calls; if it stays empty, StringBuilder writes "null"
        // in the body.
        if (TextUtils.isEmpty(mVersionName)) {
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                if (!TextUtils.isEmpty(packageInfo.versionName)) {
                    mVersionName = packageInfo.versionName;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        String manufacturer = android.os.Build.MANUFACTURER;
        String model = android.os.Build.MODEL;
        String release = android.os.Build.VERSION.RELEASE;
        String abi = android.os.Build.CPU_ABI;
        String channel = bbase.channel().getChannel();
        String version = mVersionName;
        String buildTime = bbase.ibc().targetAppBuildTime();

        final StringBuilder sb = new StringBuilder();
        sb.append("Manufacturer: ").append(manufacturer).append("\n");
        sb.append("Model: ").append(model).append("\n");
        sb.append("Release: ").append(release).append("\n");
        sb.append("CPU_ABI: ").append(abi).append("\n");
        sb.append("Channel: ").append(channel).append("\n");
        // With version 1.2 and build time 0530, this line reads "Version: 1.2.0530".
        sb.append("Version: ").append(version).append(".").append(buildTime).append("\n");

        Intent emailIntent = new Intent(Intent.ACTION_SEND, Uri.parse("mailto:" + email));
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, sb.toString());
        // FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that is not an Activity.
        emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // setPackage sends the intent straight to the chosen app instead of showing the system
        // chooser.
        emailIntent.setPackage(packageName);
        try {
            context.startActivity(emailIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void show(String email) {
        this.email = email;
        if (mApplicationInfo.size() == 0) {
            // The toast text is the feedback_error string followed directly by the feedback_email
            // string.
            String error = getContext().getString(R.string.feedback_error) + getContext().getString(R.string.feedback_email);
            Toast.makeText(getContext(), error, Toast.LENGTH_LONG).show();
            return;
        } else if (mApplicationInfo.size() == 1) {
            sendEmail(getContext(), mApplicationInfo.get(0).packageName, email);
        } else {
            mBottomSheetDialog.show();
        }
    }

    /**
     * Binds each ApplicationInfo to an icon and a label loaded through the PackageManager, one
     * grid cell per entry.
     */
    private class AppAdapter extends RecyclerView.Adapter {
        private Context mContext;
        private List<ApplicationInfo> mApplicationInfos;
        private PackageManager mPackageManager;

        AppAdapter(Context context, List<ApplicationInfo> list) {
            this.mContext = context;
            this.mApplicationInfos = list;
            mPackageManager = mContext.getPackageManager();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_email_layout, parent, false);
            return new VH(view);

        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            final VH vh = (VH) holder;
            vh.mIcon.setImageDrawable(mApplicationInfos.get(position).loadIcon(mPackageManager));
            vh.mAppName.setText(mApplicationInfos.get(position).loadLabel(mPackageManager));
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read from the holder at click time rather than taken from
                    // the bind call, so the tap maps to the item currently shown in that cell.
                    String packageName = mApplicationInfos.get(holder.getAdapterPosition()).packageName;
                    sendEmail(mContext, packageName, email);
                    mBottomSheetDialog.dismiss();
                }
            });
        }

        @Override
        public int getItemCount() {
            return mApplicationInfos.size();
        }
    }

    private static class VH extends RecyclerView.ViewHolder {
        ImageView mIcon;
        TextView mAppName;
        View itemView;

        VH(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.mIcon = itemView.findViewById(R.id.icon);
            this.mAppName = itemView.findViewById(R.id.appName);
        }
    }
}
