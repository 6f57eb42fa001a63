package unnamed;

/** Told by an overlay which of its choices was taken. */
public interface GameEventListener
{
    /**
     * @param screen the overlay that reports
     * @param id the chosen id, 0 when the overlay ended by itself
     */
    void onSelection(HudOverlay screen, int id);
}
