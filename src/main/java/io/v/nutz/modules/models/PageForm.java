/*
 * The paging fields of a list request, bound from the request's parameters.
 */
package io.v.nutz.modules.models;

import lombok.Data;

@Data
public class PageForm
{
    private int pageNumber = 1;

    private int pageSize = 10;
}
