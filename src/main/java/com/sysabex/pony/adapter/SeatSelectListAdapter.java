/*
 * Draws a seat map as a grid. addItems appends seat entries and sets the seat id picked on this
 * page, and getView binds each entry through a SeatViewHolder. That holder shows an aisle as
 * blank, an empty slot as a dashed outline and a seat as a circular image. A seat with isBuy 0
 * loads a head picture from the server. Any other seat is drawn either as the page's picked seat
 * or as a plain gray seat, chosen by comparing its positionId with selectSeatId.
 */
package com.sysabex.pony.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.sysabex.pony.R;
import com.sysabex.pony.bean.SeatSelectListEntity;
import com.sysabex.pony.customview.CircleImageView;
import com.sysabex.pony.customview.DashView;
import com.sysabex.pony.network.URLConstant;
import com.sysabex.pony.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 座位选择列表适配器
 */
public class SeatSelectListAdapter extends BaseAdapter {

    private Context mContext;
    private List<SeatSelectListEntity.Data.SeatPosition> seatPositionList = null;
    private int selectSeatId = 0;//当前页面已选号码

    public SeatSelectListAdapter(Context context) {
        mContext = context;
        seatPositionList = new ArrayList<SeatSelectListEntity.Data.SeatPosition>();
    }

    //设置当前页面已选号码
    public void setSelectSeatId(int num) {
        selectSeatId = num;
    }

    /**
     * Entries are appended to what is already held and never replace it. selectSeatId is updated
     * even when list is null, but only a non-null list triggers notifyDataSetChanged.
     */
    public void addItems(List<SeatSelectListEntity.Data.SeatPosition> list, int num) {
        selectSeatId = num;
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                seatPositionList.add(list.get(i));
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return seatPositionList.size();
    }

    @Override
    public Object getItem(int position) {
        return seatPositionList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SeatViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapterview_seatlist, null);
            viewHolder = new SeatViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SeatViewHolder) convertView.getTag();
        }
        viewHolder.bindData((SeatSelectListEntity.Data.SeatPosition) this.getItem(position));
        return convertView;
    }

    class SeatViewHolder {
        private DashView dashView;
        private CircleImageView imageView;

        SeatViewHolder(View layoutView) {
            this.dashView = (DashView) layoutView.findViewById(R.id.adapter_seatlist_dashview);
            this.imageView = (CircleImageView) layoutView.findViewById(R.id.adapter_seatlist_circleImg);
        }

        public void bindData(SeatSelectListEntity.Data.SeatPosition entity) {
            switch (entity.getUsable()) {
                /*座位类型   0:过道  1:普通座位  2:空*/
                case 0:
                    dashView.setVisibility(View.GONE);
                    imageView.setVisibility(View.GONE);
                    break;
                case 1:
                    dashView.setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);
                    if (entity.getIsBuy() == 0) {
                        // Built fresh for each bind. A failed load falls back to the default head
                        // image, and both the image and its placeholder are center-cropped.
                        ImageOptions imageOptions = new ImageOptions.Builder()
                                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                                .setFailureDrawableId(R.mipmap.head_default_img)
                                .setPlaceholderScaleType(ImageView.ScaleType.CENTER_CROP).build();
                        // sexFlag 1 gets one border color and every other value gets the other,
                        // with a 2dp width converted through CommonUtils.dp2px.
                        if (entity.getSexFlag() == 1) {
                            imageView.setBorderColorResource(R.color.seatfemailred);//外圆颜色
                        } else {
                            imageView.setBorderColorResource(R.color.seatmailblue);//外圆颜色
                        }
                        imageView.setBorderWidth(CommonUtils.dp2px(mContext, 2));//宽度
                        // The entity's head picture path is prefixed with URLConstant.BASE_URL
                        // before xUtils loads it into the circle view.
                        x.image().bind(imageView, URLConstant.BASE_URL + entity.getHeadPic(), imageOptions);//头像
                    } else {
                        // Border color, width and image are set in both branches, because a
                        // recycled view may still carry another seat's look. The picked seat gets
                        // an orange 2dp border and the selected image; the others get a 1dp gray
                        // border over a gray fill.
                        if (entity.getPositionId() == selectSeatId) {
                            //当前页面已选择的座位显示
                            imageView.setBorderColorResource(R.color.orange_head_circleborder);//外圆颜色
                            imageView.setBorderWidth(CommonUtils.dp2px(mContext, 2));//宽度
                            imageView.setImageResource(R.mipmap.seat_selected_img);//座位选择完成图片
                        } else {
                            imageView.setBorderColorResource(R.color.seatgrayborder);//外圆颜色
                            imageView.setBorderWidth(CommonUtils.dp2px(mContext, 1));
                            imageView.setImageResource(R.color.themegray);
                        }
                    }
                    break;
                case 2:
                    dashView.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.GONE);
                    break;
            }
        }
    }

}
