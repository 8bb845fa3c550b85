// Stand-in for android-wheel (kankan; not served by Maven): the items of a wheel, as text.
package kankan.wheel.widget.adapters;

public interface WheelViewAdapter {
    int getItemsCount();

    CharSequence getItemText(int index);
}
