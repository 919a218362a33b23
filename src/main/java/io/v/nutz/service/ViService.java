/*
 * The common type of the entity services.
 */
package io.v.nutz.service;

public interface ViService<T> {
}
