/*
 * Abstract ArrayAdapter base whose build() empties the adapter and then has the subclass refill it
 * through setItemArr().
 */
package com.lorlato.autorepeat.common.list.adapter;

import com.nhaarman.listviewanimations.ArrayAdapter;

public abstract class BaseAdapter<T> extends ArrayAdapter<T> {

    public abstract void setItemArr();

    protected abstract int getRowLayout();

    public void build() {
        clear();
        setItemArr();
    }

}
