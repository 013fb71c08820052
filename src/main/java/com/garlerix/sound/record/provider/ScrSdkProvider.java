/*
 * Declares an empty subclass of ProviderBase that adds nothing, so all of its behaviour comes from
 * that base class.
 */
package com.garlerix.sound.record.provider;

import a0.ProviderBase;

public class ScrSdkProvider extends ProviderBase {

}
