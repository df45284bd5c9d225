/*
 * Keeps the list of items given at construction; the context, arguments bundle and listener passed
 * to the constructor are not stored.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;

import listener.ItemListener;

import java.util.List;

import model.ListItem;

public class ItemListHolder{

    private final List<ListItem> items;

    public ItemListHolder(
            Context context, List<ListItem> items, Bundle args, ItemListener cb
    ){
        this.items = items;
    }

}
