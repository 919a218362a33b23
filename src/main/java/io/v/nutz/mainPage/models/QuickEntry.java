/*
 * Maps the quick_entry table: one home-page shortcut per row, opening the menu at its href.
 */
package io.v.nutz.mainPage.models;

import lombok.Data;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.EL;
import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Prev;
import org.nutz.dao.entity.annotation.Table;

/**
 * @Description 快速入口
 */
@Data
@Table("quick_entry")
public class QuickEntry
{
    /**
     * Before each insert the uuid() expression fills id, so a new entry is inserted with id left
     * null.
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
     * Sort key; the shortcut lists come back in rising code order.
     */
    @Column
    @Comment("排序")
    private Integer code;

    /**
     * A user is shown the entry only when one of their menus has this href.
     */
    @Column
    @Comment("菜单地址")
    @ColDefine(type = ColType.VARCHAR, width = 255)
    private String href;

    @Column
    @Comment("创建人")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String creatUser;

    /**
     * Kept as text of up to 20 characters; only a newly created entry gets it, together with
     * creatUser.
     */
    @Column
    @Comment("创建时间")
    @ColDefine(type = ColType.VARCHAR, width = 20)
    private String creatTime;
}
