/*
 * Supplies the key under which SequenceSet stores and looks up each element.
 */
package com.privivio.commons.license;

interface NamedElement {

	String getName();
}
