package com.tormerio.commons.c;

import com.tormerio.commons.utils.DataBundle;

/**
 * The short name under which observers of {@link com.tormerio.commons.b.c_2} receive a
 * {@link DataBundle}.
 */
public class c_2 extends DataBundle {

    public c_2() {
    }

    public c_2(DataBundle source) {
        super(source);
    }
}
