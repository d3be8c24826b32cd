package com.telteno.cheshire_lite;

/**
 * Final with no members, so it can be neither extended nor given state.
 */
public final class EmptyHolder                                                                  // Empty placeholder class
{
}
