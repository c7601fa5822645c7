package willow.msg;

import willow.backend.Search;

// Message containing a search from the frontend

public class SearchMsg extends Msg {
  Search search;

  /**
   * Holds the Search by reference; getSearch returns that same object.
   */
  public SearchMsg(Search search) {
    this.search = search;
  }

  public Search getSearch() {
    return search;
  }
}
