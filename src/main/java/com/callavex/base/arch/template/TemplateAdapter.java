/*
 * RecyclerView adapter that renders a list of TemplateEntity items, each entity's type choosing
 * which ContainerBase subclass the factory builds as the row view. A holder wraps one container,
 * calls its initView once when the holder is created, and calls updateView on every bind; click
 * and long-click on a row are passed to optional listeners along with that row's entity.
 */
package com.callavex.base.arch.template;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class TemplateAdapter extends RecyclerView.Adapter<TemplateAdapter.BaseRecyclerViewHolder> {
    private List<TemplateEntity> mDatas;
    private final Context mContext;
    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;

    public TemplateAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Keeps the caller's list itself, not a copy of it, and redraws every row; passing null
     * empties the adapter since getItemCount then returns 0.
     */
    public void setList(List<TemplateEntity> entityList) {
        mDatas = entityList;
        notifyDataSetChanged();
    }

    public List<TemplateEntity> getList() {
        return mDatas;
    }

    /**
     * Matches with equals through indexOf, so it returns the first equal entity's index, or -1
     * when absent or when the list is null or empty.
     */
    public int getPosition(TemplateEntity entity) {
        if (mDatas == null || mDatas.isEmpty()) {
            return -1;
        }
        return mDatas.indexOf(entity);
    }

    /**
     * Null for a missing list or for a position at or past the end.
     */
    public TemplateEntity getEntity(int position) {
        if (mDatas == null || position >= mDatas.size()) {
            return null;
        }
        return mDatas.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // The entity's type doubles as the view type, which is the key ContainerDefine maps to a
        // container class.
        return mDatas.get(position).getType();
    }

    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ContainerBase containerBase = ContainerFactory.build(mContext, viewType);
        // If the factory gave null, the holder constructor throws; that is passed on with its cause.
        try {
            return new BaseRecyclerViewHolder(containerBase);
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalStateException("no container for viewType " + viewType, e);
        }
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder holder, int position) {
        // A null entry is not bound: the thrown exception is caught below, so the row keeps
        // whatever the recycled holder last showed.
        TemplateEntity templateEntity = mDatas.get(position);
        try {
            if (templateEntity == null) {
                throw new Exception("TemplateEntity is null !!!");
            }

            holder.updateView(templateEntity);
            // The listener fields are read at click time, so a listener set after binding still
            // takes effect.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(templateEntity);
                    }
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mOnItemLongClickListener != null) {
                        mOnItemLongClickListener.onItemLongClick(templateEntity);
                        // Returning true consumes the long press so no click follows it; with no
                        // listener the press is left unhandled.
                        return true;
                    }
                    return false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    public static class BaseRecyclerViewHolder extends RecyclerView.ViewHolder {
        private ContainerBase mContainerBase;

        public BaseRecyclerViewHolder(ContainerBase viewGroup) throws Exception {
            super(viewGroup);
            this.mContainerBase = viewGroup;

            if (this.mContainerBase == null) {
                throw new Exception("TemplateAdapter:Container is null !!!");
            }
            // Called once per holder; later binds only call updateView, so per-row state belongs
            // there.
            mContainerBase.initView();
        }

        public void updateView(TemplateEntity entity) {
            mContainerBase.updateView(entity);
        }

        public ContainerBase getConvertView() {
            return mContainerBase;
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener longClickListener) {
        mOnItemLongClickListener = longClickListener;
    }


    public interface OnItemLongClickListener {
        void onItemLongClick(TemplateEntity entity);
    }

    public interface OnItemClickListener {
        void onItemClick(TemplateEntity entity);
    }

}
