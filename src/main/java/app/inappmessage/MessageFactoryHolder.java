/*
 * Constructs one FullscreenMessageFactory, one InAppMessagePresenter and one
 * SlideUpMessageFactory, all sharing the given manager.
 */
package app.inappmessage;

public class MessageFactoryHolder {

    public final FullscreenMessageFactory fullscreenFactory;
    public final InAppMessagePresenter modalFactory;
    public final SlideUpMessageFactory slideFactory;

    public MessageFactoryHolder(
        InAppMessageManager repo
    ) {
        fullscreenFactory = new FullscreenMessageFactory(repo);
        modalFactory = new InAppMessagePresenter(repo);
        slideFactory = new SlideUpMessageFactory(repo);
    }
}
