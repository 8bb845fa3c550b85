/*
 * Shows a bottom popup with two wheels for picking a range of integers as strings, either end
 * possibly the localized any string. The from wheel lists any, then min to max in steps; when it
 * stops, the to wheel is refilled with values above the choice and reset to its first item.
 * Confirm or cancel reports to the listener and then dismisses.
 */
package cc.garbelix.widgets;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * 范围选择器弹出窗口。
 * 
 */
public class RangePickerPopup extends PopupWindow implements View.OnClickListener,
        OnWheelScrollListener {
    private Context context;
    private TextView titleView;
    private Button confirmButton, cancelButton;
    private WheelView fromWheel, toWheel;
    // 最小和最大值
    private int min, max, step = 1;
    private String title;
    private String[] fromValues, toValues;
    /**
     * Both start at the first item, so confirming without scrolling reports any for both ends.
     */
    private String selectedFrom, selectedTo;
    private OnRangeSelectListener listener;

    /**
     * Runs on every dismissal, including the one onClick makes after onConfirm or onCancel, so
     * onDismiss comes after those.
     */
    private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            if (listener != null) {
                listener.onDismiss();
            }
        }

    };

    public RangePickerPopup(Context context, int min, int max, String title) {
        this.context = context;
        this.min = min;
        this.max = max;
        this.title = title;
        initViews();
    }

    public RangePickerPopup(Context context, int min, int max, String title, int step) {
        this.context = context;
        this.min = min;
        this.max = max;
        this.title = title;
        this.step = step;
        initViews();
    }

    private void initViews() {
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        setAnimationStyle(R.style.pop_from_bottom_anim);
        // 透明背景
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_range,
                null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOnDismissListener(dismissListener);
        titleView = (TextView) getContentView().findViewById(R.id.tv_title);
        // 确认按钮
        confirmButton = (Button) getContentView().findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);
        // 取消按钮
        cancelButton = (Button) getContentView().findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);
        // 滚轮
        fromWheel = (WheelView) getContentView().findViewById(R.id.wheel_from);
        toWheel = (WheelView) getContentView().findViewById(R.id.wheel_to);
        // 设置可视的Item数量
        fromWheel.setVisibleItems(7);
        toWheel.setVisibleItems(7);
        // 初始化数据
        fromValues = new String[(this.max - this.min) / step + 2];
        fromValues[0] = context.getString(R.string.any);
        int value = this.min;
        for (int i = 1; value <= max; value += step, i++) {
            fromValues[i] = String.valueOf(value);
        }
        // Until a from value is picked, to offers only any.
        toValues = new String[] {
            context.getString(R.string.any)
        };
        // 设置适配器
        fromWheel.setViewAdapter(new ArrayWheelAdapter<String>(context, fromValues));
        toWheel.setViewAdapter(new ArrayWheelAdapter<String>(context, toValues));
        // 设置监听器
        fromWheel.addScrollingListener(this);
        toWheel.addScrollingListener(this);
        // 设置当前选中项
        fromWheel.setCurrentItem(0);
        toWheel.setCurrentItem(0);
        selectedFrom = fromValues[0];
        selectedTo = toValues[0];
        // 设置标题
        titleView.setText(title);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_confirm) {
            if (listener != null) {
                listener.onConfirm(selectedFrom, selectedTo);
            }
        } else if (id == R.id.btn_cancel) {
            if (listener != null) {
                listener.onCancel();
            }
        }
        dismiss();
    }

    public void showAtBottom(View parent) {
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 设置范围选择按钮监听器。
     * 
     */
    public void setOnRangeSelectListener(OnRangeSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onScrollingStarted(WheelView wheel) {
    }

    /**
     * Fires when a wheel stops, so selections update only then.
     */
    @Override
    public void onScrollingFinished(WheelView wheel) {
        int selectedIndex = wheel.getCurrentItem();
        if (wheel == fromWheel) {
            selectedFrom = fromValues[selectedIndex];
            // Picking any for from resets to to any as well.
            if (selectedIndex == 0) {
                toValues = new String[] {
                    context.getString(R.string.any)
                };
                toWheel.setViewAdapter(new ArrayWheelAdapter<String>(context, toValues));
                toWheel.setCurrentItem(0);
            } else {
                // Index 0 is the only non-numeric entry, so any other index parses.
                int selectedValue = Integer.valueOf(fromValues[selectedIndex]);
                // At max, or within one step below it, "to" offers only max. Choosing max as "from"
                // therefore gives from equal to to.
                if (selectedValue == max || max - selectedValue <= step) {
                    toValues = new String[] {
                        String.valueOf(max)
                    };
                } else {
                    // Sized for values strictly above the choice. Example: max 10, step 2, from 4
                    // gives 3 slots: 6, 8, 10; step 3, from 3 gives 2: 6, 9.
                    toValues = new String[(max - selectedValue) / step];
                    int value = selectedValue + step;
                    for (int i = 0; value <= max; value += step, i++) {
                        toValues[i] = String.valueOf(value);
                    }
                }
                toWheel.setViewAdapter(new ArrayWheelAdapter<String>(context, toValues));
                // Resetting to item 0, with selectedTo read from toValues[0] below, keeps the
                // selection inside the new list although the to wheel never scrolled.
                toWheel.setCurrentItem(0);
            }
            selectedTo = toValues[0];
        } else if (wheel == toWheel) {
            selectedTo = toValues[selectedIndex];
        }
    }

    /* ----------- 回调接口，用于处理按钮的单击事件 ----------- */
    /**
     * 范围选择控件的监听器。
     * 
     */
    public interface OnRangeSelectListener {
        /**
         * 单击确认时的操作。
         * 
         * @param from 最小值
         * @param to 最大值
         */
        void onConfirm(String from, String to);

        /**
         * 单击取消时的操作。
         */
        void onCancel();

        /**
         * 当对话框消失时调用。
         */
        void onDismiss();
    }
}
