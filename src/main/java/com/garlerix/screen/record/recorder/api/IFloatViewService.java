package com.garlerix.screen.record.recorder.api;

/**
 * Marks the classes that show a float view from the recorder service.
 */
public interface IFloatViewService {
}
