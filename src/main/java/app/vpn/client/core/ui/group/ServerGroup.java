/*
 * Holds a title set at construction and a list of string items.
 */
package app.vpn.client.core.ui.group;

import java.util.List;

public class ServerGroup {

  public List<String> items;
  public String title;

  public ServerGroup(String title) {
    this.title = title;
  }
}
