package unnamed;

// An item that is never selected
public abstract class SpacerItem extends Widget {
    protected SpacerItem() {
        // Passes false, so the item starts out unselectable.
        super(false);
    }
}
