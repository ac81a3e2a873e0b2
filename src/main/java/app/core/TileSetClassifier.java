/*
 * Sorts tile bytes ascending and classifies a set into a combination code. classify compares
 * neighbouring ranks, so its input should first be sorted with sortTiles. Codes are 0 single, 2
 * pair, 3 triple, 4 three consecutive pairs, 5 four consecutive pairs, 6 four of a kind and 1
 * straight.
 */
package app.core;

public final class TileSetClassifier {

	public static void sortTiles(byte[] tiles) {
		// Exchange sort in place, quadratic in the array length.
		for (int i = 0; i < tiles.length - 1; ++i) {
			for (int j = i + 1; j < tiles.length; ++j) {
				if (tiles[i] > tiles[j]) {
					byte swap = tiles[i];
					tiles[i] = tiles[j];
					tiles[j] = swap;
				}
			}
		}

	}

	// Ranks are tile / 4; returns the combination code, or -1 when the tiles form none.
	public static byte classify(byte[] tiles) {
		byte combo = -1;
		boolean single;
		if (tiles.length == 1) {
			single = true;
		} else {
			single = false;
		}

		boolean matched = false;
		if (single) {
			combo = 0;
		} else {
			matched = false;
			if (tiles.length == 2 && tiles[0] / 4 == tiles[1] / 4) {
				matched = true;
			}

			if (matched) {
				combo = 2;
			} else {
				matched = false;
				if (tiles.length == 3 && tiles[0] / 4 == tiles[1] / 4 && tiles[1] / 4 == tiles[2] / 4) {
					matched = true;
				}

				if (matched) {
					combo = 3;
				} else {
					boolean pairRun;
					if (tiles.length == 6) {
						pairRun = true;

						for (int idx = 1; idx < tiles.length; ++idx) {
							// Odd positions must match the previous rank and even ones must be one
							// higher, so 12,13,16,17,20,21 has ranks 3,3,4,4,5,5 and yields 4.
							if (idx % 2 == 1 && tiles[idx - 1] / 4 != tiles[idx] / 4) {
								pairRun = false;
								break;
							}

							if (idx % 2 == 0 && tiles[idx - 1] / 4 != tiles[idx] / 4 - 1) {
								pairRun = false;
								break;
							}
						}
					} else {
						pairRun = false;
					}

					if (pairRun) {
						combo = 4;
					} else {
						if (tiles.length == 8) {
							pairRun = true;

							for (int idx = 1; idx < tiles.length; ++idx) {
								if (idx % 2 == 1 && tiles[idx - 1] / 4 != tiles[idx] / 4) {
									pairRun = false;
									break;
								}

								if (idx % 2 == 0 && tiles[idx - 1] / 4 != tiles[idx] / 4 - 1) {
									pairRun = false;
									break;
								}
							}
						} else {
							pairRun = false;
						}

						if (pairRun) {
							combo = 5;
						} else {
							matched = false;
							if (tiles.length == 4 && tiles[0] / 4 == tiles[1] / 4 && tiles[1] / 4 == tiles[2] / 4 && tiles[2] / 4 == tiles[3] / 4) {
								matched = true;
							}

							if (matched) {
								combo = 6;
							} else {
								boolean straight;
								if (tiles.length >= 3) {
									// A straight ending on rank 12 is rejected, though pair runs
									// have no such limit.
									straight = tiles[tiles.length - 1] / 4 != 12;
									for (int idx = 1; idx < tiles.length; ++idx) {
										if (tiles[idx - 1] / 4 != tiles[idx] / 4 - 1) {
											straight = false;
											break;
										}
									}
								} else {
									straight = false;
								}

								if (straight) {
									combo = 1;
								}
							}
						}
					}
				}
			}
		}

		// An empty array matches no case and returns -1.
		return combo;
	}
}
