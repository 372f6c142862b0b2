// Stand-in for BaseQuickAdapter's multi-type item interface: getItemType() is the item's view type.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
