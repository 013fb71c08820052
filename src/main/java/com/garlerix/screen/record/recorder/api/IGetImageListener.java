/*
 * Interface with no methods, usable only as a type.
 */
package com.garlerix.screen.record.recorder.api;

public interface IGetImageListener {
}
