/*
 * Declares the service contract that loads main-page need items with their counts.
 */
package io.v.nutz.mainPage.service;

import io.v.nutz.mainPage.models.NeedItems;
import io.v.nutz.service.ViService;

import java.util.List;

public interface MainPageNeedItemsService extends ViService<NeedItems> {
    List<NeedItems> getNeedItems();
}
