/*
 * A full-width popup, shown against the bottom of the window, that lets the user pick one string
 * from a list on a scrolling wheel and reports the outcome to a listener. The constructor stores
 * the list, title and suffix and calls setup, which inflates the layout, builds the wheel labels
 * and routes button clicks and wheel scroll events back to this object. Each finished scroll
 * updates the selected index and item, which the confirm button hands to onConfirm. Either button
 * then dismisses the popup, and any dismissal goes through dismissListener, so a callback set with
 * setCallback hears onDismiss last.
 */
package cc.garbelix.widgets;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class WheelSelectorPopup extends PopupWindow implements View.OnClickListener, OnWheelScrollListener {

  private TextView titleView;
  private WheelView wheelView;
  private Button confirmButton;
  private Button cancelButton;
  private Context context;
  private List<String> items;
  private int selectedIndex;
  private String selectedItem;
  private String title;
  private String suffix;
  private WheelSelectListener callback;
  /**
   * Registered in setup, so it runs for button dismissals and for any other dismissal of the
   * window; the null check lets the popup work with no callback set.
   */
  private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
    @Override public void onDismiss() {
      if (callback != null) {
        callback.onDismiss();
      }
    }
  };

  /**
   * onConfirm receives the entry from the original list, without the suffix, together with its
   * index.
   */
  public interface WheelSelectListener {

    public void onCancel();

    public void onConfirm(String label, int index);

    public void onDismiss();
  }

  public WheelSelectorPopup(Context context, List<String> items, String title, String suffix) {
    this.context = context;
    this.items = items;
    this.title = title;
    this.suffix = suffix;
    setup();
  }

  private void setup() {
    setFocusable(true);
    setTouchable(true);
    setOutsideTouchable(true);
    setAnimationStyle(R.style.pop_from_bottom_anim);
    // A fully transparent drawable, so only the inflated layout's own background is visible.
    ColorDrawable cd = new ColorDrawable(0x00000000);
    setBackgroundDrawable(cd);
    setContentView(LayoutInflater.from(context).inflate(R.layout.layout_selector, null));
    setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
    setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    setOnDismissListener(dismissListener);

    titleView = (TextView) getContentView().findViewById(R.id.tv_title);
    confirmButton = (Button) getContentView().findViewById(R.id.btn_confirm);
    confirmButton.setOnClickListener(this);
    cancelButton = (Button) getContentView().findViewById(R.id.btn_cancel);
    cancelButton.setOnClickListener(this);

    int length = items.size();
    String[] list = new String[length];
    // The suffix is for display only: with item "5" and suffix "kg" the wheel shows "5kg", but
    // selectedItem is read from items, so onConfirm still gets "5".
    if (TextUtils.isEmpty(suffix)) {
      for (int i = 0; i < length; i++) {
        list[i] = items.get(i);
      }
    } else {
      for (int i = 0; i < length; i++) {
        list[i] = items.get(i) + suffix;
      }
    }

    wheelView = (WheelView) getContentView().findViewById(R.id.wheel);
    wheelView.setViewAdapter(new ArrayWheelAdapter<String>(context, list));
    wheelView.addScrollingListener(this);
    wheelView.setVisibleItems(7);
    // The wheel shows index 0, so the selection starts there too; onScrollingFinished updates it
    // after each scroll.
    wheelView.setCurrentItem(0);
    selectedIndex = 0;
    // With an empty list there is nothing to select, so confirming delivers null with index 0.
    selectedItem = items.isEmpty() ? null : items.get(0);

    titleView.setText(title);
  }

  @Override public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.btn_confirm) {
      if (callback != null) {
        callback.onConfirm(selectedItem, selectedIndex);
      }
    } else if (id == R.id.btn_cancel) {
      if (callback != null) {
        callback.onCancel();
      }
    }

    // Runs for both buttons, after the callback, so a listener sees its callback before
    // onDismiss.
    dismiss();
  }

  /**
   * Gravity.BOTTOM with zero offsets places the popup against the bottom edge of the window that
   * holds view.
   */
  public void showAtBottom(View view) {
    showAtLocation(view, Gravity.BOTTOM, 0, 0);
  }

  @Override public void onScrollingStarted(WheelView wheel) {

  }

  /**
   * The labels array was built in the same order as items, so wheel index 2 maps directly to
   * items.get(2); the selection changes only once scrolling stops.
   */
  @Override public void onScrollingFinished(WheelView wheel) {
    selectedIndex = wheel.getCurrentItem();
    selectedItem = items.get(selectedIndex);
  }

  public void setCallback(WheelSelectListener callback) {
    this.callback = callback;
  }
}
