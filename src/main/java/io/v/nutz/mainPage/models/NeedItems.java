/*
 * Maps the need_items table: one home-page need item per row, opening the menu at its href and
 * counting the rows of queryTable whose queryColumn equals stateId; count is filled when loaded.
 */
package io.v.nutz.mainPage.models;

import lombok.Data;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.EL;
import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.One;
import org.nutz.dao.entity.annotation.Prev;
import org.nutz.dao.entity.annotation.Table;

/**
 * @Description 需求事项
 */
@Data
@Table("need_items")
public class NeedItems
{
    /**
     * Before each insert the uuid() expression fills id, so callers insert a new item with id left
     * null and read the key back from the returned object.
     */
    @Column
    @Name
    @Comment("id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    @Prev(els = {@EL("uuid()")})
    private String id;

    @Column
    @Comment("菜单名称")
    @ColDefine(type = ColType.VARCHAR, width = 50)
    private String menuName;

    /**
     * Sort key of the item; an Integer, so a row may hold no value.
     */
    @Column
    @Comment("排序")
    private Integer code;

    @Column
    @Comment("菜单地址")
    @ColDefine(type = ColType.VARCHAR, width = 255)
    private String href;

    @Column
    @Comment("数据源id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String needItemsSourceId;

    /**
     * Filled only when links are fetched, not by a plain fetch; holds the source row whose
     * displayName the home page shows.
     */
    @One(field = "needItemsSourceId")
    private NeedItemsSource needItemsSource;

    /**
     * May carry a database prefix, as in "main_page_test.audit_state", and is counted together
     * with queryColumn and stateId.
     */
    @Column
    @Comment("查询表")
    @ColDefine(type = ColType.VARCHAR, width = 64)
    private String queryTable;

    @Column
    @Comment("查询字段")
    @ColDefine(type = ColType.VARCHAR, width = 64)
    private String queryColumn;

    @Column
    @Comment("状态id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String stateId;

    @Column
    @Comment("创建人")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String creatUser;

    /**
     * Kept as text of up to 20 characters, not as a date column.
     */
    @Column
    @Comment("创建时间")
    @ColDefine(type = ColType.VARCHAR, width = 20)
    private String creatTime;

    /**
     * Not a column, so it is never stored. It holds the row count worked out when the item is
     * loaded for the home page.
     */
    private int count;
}
