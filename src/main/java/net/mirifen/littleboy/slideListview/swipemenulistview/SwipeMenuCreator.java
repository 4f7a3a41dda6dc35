package net.mirifen.littleboy.slideListview.swipemenulistview;

/**
 * Fills the menu of a row; called once for each row view the list makes, with the row's view
 * type in the menu.
 */
public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
