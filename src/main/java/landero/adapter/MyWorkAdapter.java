/*
 * Shows the user's ImageWorkInfo works as cards in a RecyclerView with a single view type. A full
 * bind sets the completion tick and card id and attaches item, delete and refresh click handlers
 * that report the click-time position and the image id. A bind with payloads only refreshes the
 * tick and the card. deleteImageByPosition, refreshImageByPosition, updateImage and setData change
 * or replace the held list and send the matching notifications, except setData, which sends none.
 * When a delete leaves the list empty, it tells MyWorkFragment to show its empty background.
 */
package landero.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import landero.R;
import landero.data.dbmodel.ImageWorkInfo;
import landero.fragment.MyWorkFragment;
import landero.view.ImageCardView;

public class MyWorkAdapter extends RecyclerView.Adapter {
    //正常样式的item
    private final static int ITEM_TYPE_NORMAL = 0;
    private Context mContext;
    private List<ImageWorkInfo> mImageWorkInfos;
    private onItemClickListener mOnItemClickListener;
    private final RequestOptions mOptions;

    public MyWorkAdapter(Context context, List<ImageWorkInfo> imageWorkInfos) {
        mContext = context;
        mImageWorkInfos = imageWorkInfos;

        mOptions = new RequestOptions();
        mOptions.diskCacheStrategy(DiskCacheStrategy.NONE);
        mOptions.skipMemoryCache(true);
    }

    @Override
    public int getItemViewType(final int position) {
        // Every item uses ITEM_TYPE_NORMAL, so the switch below always creates a NormalVH.
        return ITEM_TYPE_NORMAL;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view = null;

        switch (viewType)  {
            case ITEM_TYPE_NORMAL:
                view = LayoutInflater.from(mContext).inflate(R.layout.item_mywork_card, parent, false);
                holder = new NormalVH(view);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position,
                                 List payloads) {
        // An empty payload list gives a full rebind through super. Any payload, such as the
        // "update" sent by refreshImageByPosition and updateImage, only resets the tick from
        // isCompleted and updates the card.
        if(payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else if(holder instanceof NormalVH){
            ImageWorkInfo imageWorkInfo = mImageWorkInfos.get(position);
            //若是已完成的图片，则显示tick标志
            if (imageWorkInfo.isCompleted()) {
                ((NormalVH)holder).mTick.setVisibility(View.VISIBLE);
            } else {
                ((NormalVH)holder).mTick.setVisibility(View.INVISIBLE);
            }

            ((NormalVH)holder).mImageView.update();
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof NormalVH){
            // The tick follows isCompleted on the stored ImageWorkInfo, not a separate progress
            // lookup.
            ImageWorkInfo imageWorkInfo = mImageWorkInfos.get(position);
            //若是已完成的图片，则显示tick标志
            if (imageWorkInfo.isCompleted()) {
                ((NormalVH)holder).mTick.setVisibility(View.VISIBLE);
            } else {
                ((NormalVH)holder).mTick.setVisibility(View.INVISIBLE);
            }
            ((NormalVH)holder).mImageView.setId(imageWorkInfo.getImageId());

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mOnItemClickListener != null)  {
                        // Each of the three handlers reads the layout position when clicked and
                        // looks up the image id at that position, so positions shifted by earlier
                        // deletes still resolve correctly.
                        int pos = holder.getLayoutPosition();
                        mOnItemClickListener.onItemClick(pos, mImageWorkInfos.get(pos).getImageId());
                    }
                }
            });
            ((NormalVH)holder).mDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mOnItemClickListener != null) {
                        int pos = holder.getLayoutPosition();
                        mOnItemClickListener.onDeleteClick(pos, mImageWorkInfos.get(pos).getImageId());
                    }
                }
            });

            ((NormalVH)holder).mRefresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mOnItemClickListener != null) {
                        int pos = holder.getLayoutPosition();
                        mOnItemClickListener.onRefreshClick(pos, mImageWorkInfos.get(pos).getImageId());
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mImageWorkInfos == null ? 0 : mImageWorkInfos.size();
    }

    /**
     * 设置item的监听事件的接口
     */
    public interface onItemClickListener {
        /**
         * 接口中的点击每一项的实现方法
         *
         * @param position 点击的位置
         * @param imageId 点击的图片的ID
         */
        void onItemClick(int position, String imageId);

        void onDeleteClick(int position, String imageId);

        void onRefreshClick(int position, String imageId);
    }

    /**
     * 设置item的点击监听
     */
    public void setOnItemClickListener(onItemClickListener onItemClickListener) {

        this.mOnItemClickListener = onItemClickListener;

    }


    static class NormalVH  extends RecyclerView.ViewHolder {
        public View mTick;
        public ImageCardView mImageView;
        public TextView mRefresh;
        public TextView mDelete;

        public NormalVH (View itemView) {
            super(itemView);
            mTick = itemView.findViewById(R.id.tick);
            mImageView = itemView.findViewById(R.id.image);
            mRefresh = itemView.findViewById(R.id.refresh);
            mDelete = itemView.findViewById(R.id.delete);
        }
    }

    /**
     * 删除指定位置的图片
     * @param deleteIndex 要删除的位置
     */
    public void deleteImageByPosition(int deleteIndex) {
        // An out-of-range index is ignored, so -1 or size() removes nothing.
        if (deleteIndex >= 0 && deleteIndex < mImageWorkInfos.size()) {
            mImageWorkInfos.remove(deleteIndex);
            notifyItemRemoved(deleteIndex);

        }
        // The empty check runs even when nothing was removed, so calling this on an already empty
        // list still shows the empty background.
        if (mImageWorkInfos.size() == 0) {
            MyWorkFragment.getFragment().showEmptyBg();
        }

    }


    public void refreshImageByPosition(int position) {
        if (position >= 0 && position < mImageWorkInfos.size()) {
            // Sets progress to 0f and sends the "update" payload, so the partial bind recomputes
            // the tick and refreshes the card.
            mImageWorkInfos.get(position).setProgress(0f);
            notifyItemChanged(position, "update");
        }

    }


    /**
     * 刷新指定图片对应的item，未找到时通知在末尾插入
     * @param imageID 更新的图片的ID
     */
    public void updateImage(String imageID) {
        boolean found = false;
        // Every item with a matching image id gets an "update" notification.
        for (int i = 0; i < mImageWorkInfos.size(); i++) {
            if (mImageWorkInfos.get(i).getImageId().equals(imageID)) {
                notifyItemChanged(i, "update");
                found = true;
            }

        }
        // With no match, an insertion is reported at position size(). For example, with 5 items it
        // reports position 5, one past the current end.
        if (!found) {
            notifyItemInserted(mImageWorkInfos.size());
        }

    }


    /**
     * 替换数据列表
     */
    public void setData(List<ImageWorkInfo> workInfos) {
        // Only the reference is swapped, and no notify method is called, so the caller must
        // trigger the redraw.
        mImageWorkInfos = workInfos;

    }
}
