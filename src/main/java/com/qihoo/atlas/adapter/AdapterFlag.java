package com.qihoo.atlas.adapter;

/** Bits of AtlasAdapter's flags. */
public class AdapterFlag {
	/** The adapter is a placeholder whose data is loaded on demand from its mAdapterUrl. */
	public static final int FLAG_UNINIT = 1;
	/** The adapter's pictures form a group. */
	public static final int FLAG_GROUP = 1 << 1;
}
