/*
 * Maps the need_items_source table, one row per data source naming a database, a table, a display
 * name and the module whose state ids it uses; Lombok's @Data supplies accessors, equals and
 * hashCode.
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
 * @Description 需求事项数据源
 */
@Data
@Table("need_items_source")
public class NeedItemsSource
{
    /**
     * The primary key is a 32-character string that the uuid() expression fills in before insert.
     */
    @Column
    @Name
    @Comment("id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    @Prev(els = {@EL("uuid()")})
    private String id;

    @Column
    @Comment("数据库")
    @ColDefine(type = ColType.VARCHAR, width = 30)
    private String queryDataBase;

    @Column
    @Comment("表名")
    @ColDefine(type = ColType.VARCHAR, width = 30)
    private String queryTableName;

    @Column
    @Comment("显示名称")
    @ColDefine(type = ColType.VARCHAR, width = 30)
    private String displayName;

    @Column
    @Comment("状态id对应的模块名称")
    @ColDefine(type = ColType.VARCHAR, width = 30)
    private String moduleName;
}
