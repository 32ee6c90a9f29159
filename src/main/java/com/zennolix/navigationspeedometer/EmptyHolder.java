/*
 * Declares an empty class with no members.
 */
package com.zennolix.navigationspeedometer;

class EmptyHolder {}
