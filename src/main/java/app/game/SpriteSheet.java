package app.game;

/**
 * A sheet of equal frames in one image. RoomScreen only keeps a field of this type.
 */
public final class SpriteSheet {
}
