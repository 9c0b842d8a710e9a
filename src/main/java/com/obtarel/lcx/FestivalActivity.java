/*
 * A subclass of SampleActivity that inherits all its behaviour unchanged.
 */
package com.obtarel.lcx;

public class FestivalActivity extends SampleActivity {
}
