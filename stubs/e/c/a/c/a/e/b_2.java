// Stand-in for BaseQuickAdapter's multi-type item interface: a() is the item's view type.
package e.c.a.c.a.e;

public interface b_2 {
    int a();
}
