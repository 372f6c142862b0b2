// Stand-in for BaseQuickAdapter's expandable item base class (its T is the sub-item type); the app uses no member of it.
package com.chad.library.adapter.base.entity;

/**
 * Empty here; the library class tracks expansion and sub-items.
 */
public abstract class AbstractExpandableItem<T> {
}
