// Stand-in for BaseQuickAdapter's expandable item base class (its T is the sub-item type); the app uses no member of it.
package e.c.a.c.a.e;

public abstract class a_2<T> {
}
