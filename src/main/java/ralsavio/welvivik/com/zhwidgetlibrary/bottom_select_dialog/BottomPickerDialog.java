/*
 * Shows a dialog anchored to the bottom of the screen, holding a wheel that lists strings, and
 * reports the chosen index back through a listener. The constructors create the Dialog and apply
 * its cancel flags; setStyle and the listener setters come next. showDialog then inflates the
 * layout, applies WheelStyle values (with fixed defaults wherever a field is -1), fills the wheel
 * and shows the window. The confirm and cancel handlers close the dialog and then call the
 * matching listener, and the wheel adapter reads rows from the same datas list.
 */
package ralsavio.welvivik.com.zhwidgetlibrary.bottom_select_dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.wx.wheelview.adapter.BaseWheelAdapter;
import com.wx.wheelview.widget.WheelView;

import java.util.List;

import ralsavio.welvivik.com.zhwidgetlibrary.R;
import ralsavio.welvivik.com.zhwidgetlibrary.bottom_select_dialog.beans.WheelStyle;

public class BottomPickerDialog {
    private Context context;
    private LayoutInflater inflater;
    private Dialog dialog;
    private WheelView wheelview;
    private List<String> datas;
    private WheelStyle wheelStyle;
    /**
     * Both flags default to false, so with the two-argument constructor neither the back key nor a
     * touch outside closes the dialog.
     */
    private boolean isTouchOutsideCancelable = false;
    private boolean iscancelable = false;

    public interface OnMakeSureClickListener {
        void onSureClick(int position);
    }

    public interface OnCancelClickListener {
        void onCancelClick();
    }

    private OnMakeSureClickListener onMakeSureClickListener;
    private OnCancelClickListener onCancelClickListener;
    /**
     * Cancels the dialog first, then reads the current position from wheelview, which is only
     * assigned inside showDialog; the listener is optional.
     */
    View.OnClickListener OnSureClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (dialog != null) {
                dialog.cancel();
            }
            int position = wheelview.getCurrentPosition();
            if (onMakeSureClickListener != null) {
                onMakeSureClickListener.onSureClick(position);
            }


        }
    };
    /**
     * Closes the dialog and notifies the optional cancel listener; no position is reported.
     */
    View.OnClickListener OnCancelClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (dialog != null) {
                dialog.cancel();
            }
            if (onCancelClickListener != null) {
                onCancelClickListener.onCancelClick();
            }

        }
    };

    /**
     * Keeps a reference to datas, so the wheel and the adapter read whatever the list holds when
     * showDialog runs.
     */
    public BottomPickerDialog(@NonNull Context context, List<String> datas) {
        dialog = new Dialog(context, R.style.ButtomPickDialog);
        this.datas = datas;
        initView(context);
    }


    public BottomPickerDialog(@NonNull Context context, List<String> datas,
                              boolean iscancelable,
                              boolean isTouchOutsideCancelable) {
        dialog = new Dialog(context, R.style.ButtomPickDialog);
        this.datas = datas;
        this.iscancelable = iscancelable;
        this.isTouchOutsideCancelable = isTouchOutsideCancelable;
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // iscancelable feeds setCancelable, which covers the back key. isTouchOutsideCancelable feeds
        // setCanceledOnTouchOutside.
        dialog.setCancelable(iscancelable);
        dialog.setCanceledOnTouchOutside(isTouchOutsideCancelable);
    }

    public String getTitle() {
        // Falls back to "请选择" when no style is set or when the style's title text is null.
        return wheelStyle != null ? wheelStyle.titleButtonText == null ? "请选择" : wheelStyle.titleButtonText : "请选择";
    }

    public void setOnMakeSureClickListener(OnMakeSureClickListener onMakeSureClickListener) {
        this.onMakeSureClickListener = onMakeSureClickListener;
    }

    /**
     * Leaves the dialog field null, and showDialog uses it without a check, so showDialog belongs
     * before release.
     */
    public void release() {
        if (dialog != null) {
            dialog.cancel();
        }
        dialog = null;
    }

    public void setOnCancelClickListener(OnCancelClickListener onCancelClickListener) {
        this.onCancelClickListener = onCancelClickListener;
    }

    /**
     * Takes effect on the next showDialog, which reads wheelStyle while building the views.
     */
    public void setStyle(WheelStyle wheelStyle) {
        this.wheelStyle = wheelStyle;
    }

    /**
     * Each call inflates a fresh layout and adapter and replaces the dialog content, so style and
     * data set before the call show up; it returns this for chaining.
     */
    public BottomPickerDialog showDialog() {
        View rootView = inflater.inflate(R.layout.dialog_bottom_picker_layout, null);
        TextView btSure = (TextView) rootView.findViewById(R.id.button_sure);
        TextView btCancel = (TextView) rootView.findViewById(R.id.button_cancel);
        TextView tvTitle = (TextView) rootView.findViewById(R.id.textview_title);
        btSure.setOnClickListener(this.OnSureClick);
        btCancel.setOnClickListener(this.OnCancelClick);
        // Without a style, the buttons and title keep whatever text and colors the layout gives
        // them.
        if (wheelStyle != null) {
            btSure.setText(wheelStyle.sureButtonText);
            // -1 marks an unset color: a sureButtonColor of -1 becomes 0xFF999999, and any other
            // value is used as given.
            int sureColor = wheelStyle.sureButtonColor == -1 ? 0xFF999999 : wheelStyle.sureButtonColor;
            btSure.setTextColor(sureColor);
            btCancel.setText(wheelStyle.cancelButtonText);
            int cancelColor = wheelStyle.cancelButtonColor == -1 ? 0xFF999999 : wheelStyle.cancelButtonColor;
            btCancel.setTextColor(cancelColor);
            tvTitle.setText(getTitle());
            int titleColor = wheelStyle.titleButtonColor == -1 ? 0xFF999999 : wheelStyle.titleButtonColor;
            tvTitle.setTextColor(titleColor);
        }

        wheelview = (WheelView) rootView.findViewById(R.id.wheelview);
        WheelView.WheelViewStyle style = getWheelStyle();
        //setting style
        wheelview.setStyle(style);
        WheelAdapter adapter = new WheelAdapter(context);
        wheelview.setWheelAdapter(adapter);
        wheelview.setSkin(WheelView.Skin.Holo);
        if (datas != null && datas.size() > 0) {
            wheelview.setWheelData(datas);
        }
        dialog.setContentView(rootView);
        final Window win = dialog.getWindow();
        win.setGravity(Gravity.BOTTOM);
        win.setWindowAnimations(R.style.dialogWindowAnim);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(lp);
        // The show is skipped if the dialog is already visible, so a second call only swaps the
        // content.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
        return this;
    }

    /**
     * Converts WheelStyle into the library's style, replacing each -1 field with a fixed default.
     * For example, a textSize of -1 gives 16, a textSize of 18 stays 18, and a selectedTextSize of
     * -1 gives 20.
     */
    private WheelView.WheelViewStyle getWheelStyle() {
        WheelView.WheelViewStyle style = new WheelView.WheelViewStyle();
        if (wheelStyle == null) {
            style.selectedTextSize = 20;
            style.textSize = 16;
            style.selectedTextColor = 0xFF333333;
            style.textColor = 0xFF999999;
            style.backgroundColor = Color.WHITE;
            style.holoBorderColor = 0x22AAAAAA;
        } else {
            style.selectedTextSize = wheelStyle.selectedTextSize != -1 ? wheelStyle.selectedTextSize : 20;
            style.textSize = wheelStyle.textSize == -1 ? 16 : wheelStyle.textSize;
            style.selectedTextColor = wheelStyle.selectedTextColor == -1 ? 0xFF333333 : wheelStyle.selectedTextColor;
            style.textColor = wheelStyle.textColor == -1 ? 0xFF999999 : wheelStyle.textColor;
            style.backgroundColor = wheelStyle.backgroundColor == -1 ? Color.WHITE : wheelStyle.backgroundColor;
            style.holoBorderColor = wheelStyle.holoBorderColor == -1 ? 0x22AAAAAA : wheelStyle.holoBorderColor;
        }
        return style;
    }


    class WheelAdapter extends BaseWheelAdapter {
        private LayoutInflater inflater;

        public WheelAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        protected View bindView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh = null;
            // Reuses a recycled convertView and the ViewHolder stored in its tag, so findViewById
            // runs only for new rows.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.dialog_bottom_picker_item, null);
                vh = new ViewHolder();
                vh.textView = (TextView) convertView.findViewById(R.id.item_tv);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            // position indexes the enclosing dialog's datas directly, so it must lie within the
            // list the wheel was given.
            String str = datas.get(position);
            vh.textView.setText(str);
            return convertView;
        }

        class ViewHolder {
            private TextView textView;
        }

    }

}
