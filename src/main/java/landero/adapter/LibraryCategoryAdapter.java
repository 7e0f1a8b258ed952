/*
 * Shows a list of ImagesBean items as cards in a RecyclerView, each with a completion tick, an
 * optional tag label and an unlock-type badge. A full bind fills every view and sets a click
 * listener, while a bind with payloads only refreshes the tick and asks the card view to update.
 * The tick comes from ImageWorkInfoHelper progress looked up by image id. The adapter holds the
 * list it was given rather than a copy, so unlockImageItem changes beans the caller also sees.
 * DiffCallBack compares old and new lists by id and unlock type.
 */
package landero.adapter;

import android.content.Context;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import landero.R;
import landero.bean.ImagesInfo.ImagesBean;
import landero.common.Constans;
import landero.data.ImageWorkInfoHelper;
import landero.view.ImageCardView;

public class LibraryCategoryAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private List<ImagesBean> mImagesBeans;
    /**
     * Glide request options set to skip both the disk cache and the memory cache.
     */
    private final RequestOptions mOptions;
    private OnItemClickListener mOnItemClickListener;

    public LibraryCategoryAdapter(Context context, List<ImagesBean> imagesBean) {
        mContext = context;
        mImagesBeans = imagesBean;

        mOptions = new RequestOptions();
        mOptions.diskCacheStrategy(DiskCacheStrategy.NONE);
        mOptions.skipMemoryCache(true);
    }

    @Override
    public int getItemViewType(final int position) {
        // The view type is the item's unlock type, which onCreateViewHolder maps to the same
        // NormalVH for every value.
        return mImagesBeans.get(position).getUnlockType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view = null;

        // The three unlock types all fall through to default, so any unlock type value, including
        // unknown ones, gets a NormalVH.
        switch (viewType)  {
            case Constans.IMAGE_UNLOCK_TYPE_NORMAL:
            case Constans.IMAGE_UNLOCK_TYPE_AD:
            case Constans.IMAGE_UNLOCK_TYPE_SUBSCRIBE:
            default:
                view = LayoutInflater.from(mContext).inflate(R.layout.item_library_card, parent, false);
                holder = new LibraryCategoryAdapter.NormalVH(view);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position,
                                 List payloads) {
        // An empty payload list passes to super, which runs the two-argument bind for a full
        // rebind. Any non-empty payload takes the light path below, whatever its content. For
        // example, updateImage(id, "x") leads to notifyItemChanged(i, "x") and ends up here.
        if(payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else if(holder instanceof NormalVH){
            ImagesBean image = mImagesBeans.get(position);
            // The tick shows only when progress is exactly 1f, so 0.99f leaves it hidden.
            float prog = ImageWorkInfoHelper.getImageProgress(image.getId());

            //若是已完成的图片，则显示tick标志
            ((NormalVH)holder).mTick.setVisibility(prog == 1f ? View.VISIBLE: View.INVISIBLE);
            ((NormalVH)holder).mImageView.update();
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof NormalVH){
            ImagesBean image = mImagesBeans.get(position);

            // The tick is computed the same way as in the payload path, so a full and a partial
            // bind agree.
            float prog = ImageWorkInfoHelper.getImageProgress(image.getId());

            //若是已完成的图片，则显示tick标志
            ((NormalVH)holder).mTick.setVisibility(prog == 1f ? View.VISIBLE: View.INVISIBLE);
            ((NormalVH)holder).mImageView.setId(image.getId());

            String tagStr = mImagesBeans.get(position).getTag();

            // A null or empty tag uses GONE, so the label takes no layout space, unlike the badge
            // below, which uses INVISIBLE.
            if (TextUtils.isEmpty(tagStr)) {
                ((NormalVH) holder).mTag.setVisibility(View.GONE);
            } else {
                ((NormalVH) holder).mTag.setVisibility(View.VISIBLE);
                ((NormalVH) holder).mTag.setText(tagStr);
            }

            // Normal items hide the badge but keep its space. Ad and subscribe items each set
            // their own background and text.
            if (mImagesBeans.get(position).isNormal()) {
                ((NormalVH) holder).mUnlockType.setVisibility(View.INVISIBLE);
            } else if (mImagesBeans.get(position).isAd()) {
                ((NormalVH) holder).mUnlockType.setVisibility(View.VISIBLE);
                ((NormalVH) holder).mUnlockType.setBackgroundResource(R.drawable.type_ad_bg);
                ((NormalVH) holder).mUnlockType.setText(R.string.unlock_type_ad);
            } else if (mImagesBeans.get(position).isSubscribe()) {
                ((NormalVH) holder).mUnlockType.setVisibility(View.VISIBLE);
                ((NormalVH) holder).mUnlockType.setBackgroundResource(R.drawable.type_subscribe_bg);
                ((NormalVH) holder).mUnlockType.setText(R.string.unlock_type_subscribe);
            }


            // The click handler reads the holder's layout position when the click happens, not the
            // bind-time position, so it follows moves made since the bind.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mOnItemClickListener != null)  {
                        int pos = holder.getLayoutPosition();
                        mOnItemClickListener.onItemClick(pos, mImagesBeans.get(pos));
                    }
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // The list passed to the constructor must be non-null, because size() is called on it
        // directly.
        return mImagesBeans.size();
    }

    /**
     * 设置item的监听事件的接口
     */
    public interface OnItemClickListener {
        /**
         * 接口中的点击每一项的实现方法
         *
         * @param position 点击的位置
         * @param imageBean 点击的图片
         */
        void onItemClick(int position,  ImagesBean imageBean);


    }

    /**
     * 设置item的点击监听
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    /**
     * Caches the child views of item_library_card so binds don't search the view tree again.
     */
    static class NormalVH  extends RecyclerView.ViewHolder {
        public View mTick;
        public ImageCardView mImageView;
        public TextView mTag;
        public TextView mUnlockType;

        NormalVH(View itemView) {
            super(itemView);
            mTick = itemView.findViewById(R.id.tick);
            mImageView = itemView.findViewById(R.id.image);
            mTag = itemView.findViewById(R.id.tag);
            mUnlockType = itemView.findViewById(R.id.unlock_type);
        }
    }

    /**
     * 刷新指定图片对应的item，payload为空时整体刷新
     * @param imageID 图片的ID
     * @param payload 局部刷新的标记
     */
    public void updateImage(String imageID, String payload) {
        // The loop notifies every item whose id matches, not only the first. An empty payload
        // gives a full rebind, and a non-empty one gives the tick-and-image refresh.
        for (int i = 0; i < mImagesBeans.size(); i++) {
            if (mImagesBeans.get(i).getId().equals(imageID)) {
                if (TextUtils.isEmpty(payload)) {
                    notifyItemChanged(i);
                } else {
                    notifyItemChanged(i, payload);
                }

            }
        }

    }

    /**
     * Sets every matching bean to the normal unlock type and sends a full rebind, which then hides
     * that item's badge.
     */
    public void unlockImageItem(String imageId) {
        for (int i = 0; i < mImagesBeans.size(); i ++) {
            if (mImagesBeans.get(i).getId().equals(imageId)) {
                mImagesBeans.get(i).setUnlockType(Constans.IMAGE_UNLOCK_TYPE_NORMAL);
                notifyItemChanged(i);
            }
        }



    }

    /**
     * DiffUtil callback: items match when their ids are equal, and their contents match when the
     * unlock type is also unchanged. A null list counts as size 0.
     */
    static class DiffCallBack extends DiffUtil.Callback {

        private List<ImagesBean> mOldDatas, mNewsDatas;

        @Override
        public int getOldListSize() {
            return mOldDatas == null ? 0 : mOldDatas.size();
        }

        @Override
        public int getNewListSize() {
            return mNewsDatas == null ? 0 : mNewsDatas.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            ImagesBean oldImage  = mOldDatas.get(oldItemPosition);
            ImagesBean newImage = mNewsDatas.get(newItemPosition);
            return oldImage.getId().equals(newImage.getId());
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            ImagesBean oldImage  = mOldDatas.get(oldItemPosition);
            ImagesBean newImage = mNewsDatas.get(newItemPosition);
            // Tag and progress are not compared, so a change in only those fields counts as
            // unchanged content.
            return oldImage.getId().equals(newImage.getId()) && (oldImage.getUnlockType() == newImage.getUnlockType());
        }
    }
}
