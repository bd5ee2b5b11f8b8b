/*
 * Shows a server-driven dialog panel near the bottom of the screen and sends the player's chosen
 * answer index back on wada:dialog_select. A packet carries a title, message lines with icons,
 * queued follow-up messages and a list of answers. readDialog parses that packet and calls setup,
 * which adds the messages and then calls updateDialog to rebuild the answer rows, start the answer
 * wait timer and animate the panel height. Keyboard, mouse wheel, mouse click, hover and timeout
 * input all go through select and sendAnswer. sendAnswer either reveals the next queued message or
 * closes the panel and reports the selection. The single instance registers every handler in its
 * constructor, and the handlers read shared flags such as isEnabled, isFocused, canAnswer and
 * endTime.
 */
package ru.oblavan.wada;

import dev.xdark.clientapi.event.gui.ScreenDisplay;
import dev.xdark.clientapi.event.input.KeyPress;
import dev.xdark.clientapi.event.input.MousePress;
import dev.xdark.clientapi.event.input.MouseWheel;
import dev.xdark.clientapi.gui.Screen;
import dev.xdark.clientapi.gui.ingame.ChatScreen;
import dev.xdark.clientapi.opengl.GlStateManager;
import dev.xdark.clientapi.resource.ResourceLocation;
import dev.xdark.feder.NetUtil;

import io.netty.buffer.ByteBuf;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;

import org.lwjgl.input.Keyboard;
import org.lwjgl.opengl.GL11;

import ru.oblavan.enginex.Enginex;
import ru.oblavan.enginex.animation.Animation;
import ru.oblavan.enginex.animation.EasingFunc;
import ru.oblavan.enginex.element.AbstractElement;
import ru.oblavan.enginex.element.CarvedRectangle;
import ru.oblavan.enginex.element.GuiScreen;
import ru.oblavan.enginex.element.HorizontalLayout;
import ru.oblavan.enginex.element.Image;
import ru.oblavan.enginex.element.Mask;
import ru.oblavan.enginex.element.Text;
import ru.oblavan.enginex.element.VerticalLayout;
import ru.oblavan.enginex.renderer.SimpleDrawer;
import ru.oblavan.enginex.renderer.contexts.Overlay;
import ru.oblavan.enginex.renderer.contexts.PostOverlay;
import ru.oblavan.enginex.util.Color;
import ru.oblavan.enginex.util.ModTransfer;
import ru.oblavan.enginex.util.Palette;
import ru.oblavan.enginex.util.Relative;
import ru.oblavan.enginex.util.SoundUtil;
import ru.oblavan.enginex.util.V3;
import ru.oblavan.i18n.I18n;

public final class DialogManager {
    /**
     * One clickable answer row. index is what select and sendAnswer work with. type chooses the
     * scroll hint image: 0 shows none, 1 marks the first of several answers, 2 a middle one and 3
     * the last.
     */
    public static final class AnswerElement extends CarvedRectangle {
        public int index;
        private final Text text;
        private final HorizontalLayout rightLayout;

        public AnswerElement(int index, String text, int type) {
            super(2D);
            this.index = index;
            // Starts with a fully transparent highlight; setSelected raises its alpha to show the
            // selection.
            setColor(Palette.YELLOW.alpha(0D));
            {
                this.text = new Text();
                this.text
                        .setAutoSkip(360D)
                        .setValue(text)
                        .setOrigin(Relative.LEFT)
                        .setAlign(Relative.LEFT)
                        .setPos(new V3(10D, 0D))
                        .setColor(new Color("#A8A8A8"))
                        .setInteractive(false);
                this.addChild(this.text);
                // The row is a fixed 477 wide, and its height follows the wrapped text plus 22 of
                // padding, so multi-line answers get taller rows.
                this.setSize(new V3(477D, this.text.getSize().getY() + 22D));
                {
                    rightLayout = new HorizontalLayout(8D);
                    rightLayout.setOrigin(Relative.RIGHT);
                    rightLayout.setAlign(Relative.RIGHT);
                    rightLayout.setPos(new V3(-10D, 0D));
                    // Hidden until the row is selected; setSelected toggles it together with the
                    // highlight.
                    rightLayout.setEnabled(false);
                    rightLayout.setInteractive(false);
                    this.addChild(rightLayout);
                    {
                        Text clickHint = new Text("i18n.wada.dialog.answer.lbm");
                        clickHint.setOrigin(Relative.RIGHT);
                        clickHint.setAlign(Relative.RIGHT);
                        clickHint.setPos(new V3(-10D, 0D));
                        clickHint.setColor(new Color("#FFCA42"));
                        clickHint.setInteractive(false);
                        rightLayout.addChild(clickHint);
                    }
                    if (type != 0){
                        Image img = new Image();
                        img.setSize(new V3(10D, 30D));
                        img.setInteractive(false);
                        rightLayout.addChild(img);
                        if (type == 1) img.setTexture(ResourceLocation.of("textures/dialog/scroll_down.png"));
                        else if (type == 2) img.setTexture(ResourceLocation.of("textures/dialog/scroll.png"));
                        else if (type == 3) img.setTexture(ResourceLocation.of("textures/dialog/scroll_up.png"));
                    }
                }
            }
            // Hovering only moves the selection; a left click selects and submits in one step.
            this.onHover((element, isHover) -> {
                if (isHover){
                    DialogManager.get().select(index);
                }
            });
            this.onLeftClick(element -> {
                DialogManager.get().select(index);
                DialogManager.get().sendAnswer();
            });
        }

        public void setSelected(boolean selected) {
            this.getColor().setA(selected ? 0.28D : 0D);
            // Keeps the current alpha of the text so the dimming from setActive survives a change
            // of selection.
            this.text.setColor(new Color(selected ? "#FFCA42" : "#A8A8A8").setA(this.text.getColor().getA()));
            this.rightLayout.setEnabled(selected);
            // select returns early when the same row is picked again, so the click sound plays
            // once per real change.
            if (selected && DialogManager.get().playSound){
                SoundUtil.play("sounds/random/click.ogg", 1.5f, 1f);
            }
        }

        public void setActive(boolean active) {
            // Rows are dimmed to 0.45 while the answer delay timer runs and restored when it
            // completes.
            this.text.getColor().setA(active ? 1D : 0.45D);
        }
    }

    /**
     * Created on the first get call; the constructor registers events and channels, so only one
     * instance should ever exist.
     */
    private static DialogManager instance;

    /**
     * Transparent screen opened in focused mode so that key input reaches keyTyped below instead
     * of the game.
     */
    private final GuiScreen emptyScreen;
    private final VerticalLayout answersLayout;
    private final Text title;
    private final Mask panel;
    private final VerticalLayout layout;
    private final VerticalLayout dialogLayout;
    private List<String> answers = new ArrayList<>();
    private HorizontalLayout textDialogElement;
    private HorizontalLayout imageDialogElement;
    /**
     * Raw list of icon/text SimpleEntry pairs shown one at a time on each confirm, in the order
     * they were received.
     */
    private final ArrayList afterClickDialogs = new ArrayList();
    private boolean playSound = true;
    private boolean isEnabled;
    private boolean isFocused;
    private boolean postOverlay;
    private boolean canAnswer = true;
    /**
     * Absolute time in milliseconds at which the pre-tick handler submits the current selection; 0
     * means no timeout.
     */
    private long endTime = 0;
    /**
     * 1 means no timer is drawn; the wait animation drives it from 0 up to 1.
     */
    private double timerProgress = 1D;
    private double delayBeforeAnswer;
    private boolean closeOnEsc;

    private AnswerElement selectedElement;

    private DialogManager() {
        emptyScreen = new GuiScreen() {
            @Override
            public void keyTyped(Screen parentScreen, char typedChar, int keyCode) {
                if (keyCode == Keyboard.KEY_ESCAPE && closeOnEsc){
                    DialogManager.this.close();
                    return;
                }
                // There is no return after select, so a digit key both selects and submits. The
                // value is reduced modulo the row count: key 5 with three answers gives 4 % 3 = 1,
                // the second row.
                if (keyCode >= Keyboard.KEY_1 && keyCode <= Keyboard.KEY_9 && answers.size() > 1) {
                    keyCode -= Keyboard.KEY_1;
                    DialogManager.this.select(keyCode);
                }
                else if (keyCode == Keyboard.KEY_UP){
                    DialogManager.this.select(DialogManager.this.selectedElement.index - 1);
                    return;
                }
                else if (keyCode == Keyboard.KEY_DOWN){
                    DialogManager.this.select(DialogManager.this.selectedElement.index + 1);
                    return;
                }
                else if (keyCode != Keyboard.KEY_RETURN && keyCode != Keyboard.KEY_ESCAPE) return;
                DialogManager.this.sendAnswer();
            }
        };
        // Only the alpha is cleared, so the open screen draws no visible background over the game.
        this.emptyScreen.getColor().setA(0D);
        {
            this.panel = new Mask();
            this.panel
                    .setOrigin(Relative.BOTTOM)
                    .setAlign(Relative.BOTTOM)
                    .setPos(new V3(0D, -110D, 0D))
                    .setSize(new V3(504D, 100D))
                    .setColor(Palette.BLACK.alpha(0.62D))
                    .setEnabled(false);
            Overlay.add(this.panel);
            this.panel.onPreRender((element) -> {
                if (this.postOverlay){
                    // In post-overlay mode the depth test is set to GL_ALWAYS so the panel
                    // draws over everything. Post-render restores GL_LEQUAL.
                    GlStateManager.depthFunc(GL11.GL_ALWAYS);
                }
            });
            this.panel.onPostRender((element) -> {
                if (this.postOverlay){
                    GlStateManager.depthFunc(GL11.GL_LEQUAL);
                }
            });
            {
                this.layout = new VerticalLayout(14D);
                this.layout.setPos(new V3(14D, 14D));
                this.panel.addChild(this.layout);
                {
                    this.title = new Text();
                    this.layout.addChild(this.title);
                    {
                        this.dialogLayout = new VerticalLayout(14D);
                        this.layout.addChild(this.dialogLayout);
                    }
                    {
                        // Hover counts only while the pointer is inside this layout's own 2D
                        // bounds and its parent is hovered. The MousePress handler uses this to
                        // tell clicks on the answers apart from clicks elsewhere.
                        this.answersLayout = new VerticalLayout(0D) {
                            public void updateHoverState(double relativeX, double relativeY, boolean parentHover) {
                                this.setHoverState(this.isInteractive() && parentHover && this.getHover2d(relativeX, relativeY));
                            }
                        };
                        this.answersLayout.setCarveSize(2D);
                        this.answersLayout.setSize(new V3(476D, 162D));
                        this.answersLayout.setColor(Palette.GREY.alpha(0.28D));
                        this.answersLayout.setInteractive(true);
                        this.layout.addChild(this.answersLayout);
                        this.answersLayout.onPostRender((element) -> {
                            // Skipped when the wait is finished or was never started.
                            if (this.timerProgress == 1.0D) return;

                            // draw timer

                            V3 vfrom = new V3();
                            V3 vto = this.answersLayout.getSize().clone();
                            V3 tlfrom = vfrom.clone().add(2D);
                            V3 tlto = vto.clone().subtract(2D);

                            // Stencil pass: with colour writes off, it marks the inner area inset
                            // by 2 and a top band whose height is proportional to progress, so
                            // only the unmarked part of the 2-wide border is painted orange
                            // afterwards.
                            GL11.glEnable(GL11.GL_STENCIL_TEST);
                            GL11.glStencilMask(255);
                            GL11.glClearStencil(0);
                            GL11.glClear(GL11.GL_STENCIL_BUFFER_BIT);
                            GL11.glStencilFunc(GL11.GL_ALWAYS, 1, -1);
                            GL11.glStencilOp(GL11.GL_REPLACE, GL11.GL_REPLACE, GL11.GL_REPLACE);
                            GL11.glColorMask(false, false, false, false);

                            SimpleDrawer.drawCarvedRect(tlfrom.getX(), tlfrom.getY(), tlto.getX(), tlto.getY(), this.answersLayout.getCarveSize(), false, this.answersLayout.getCarveCorners(), this.answersLayout.getColor());

                            // Worked example: a height of 162 at progress 0.5 gives 81, so the
                            // orange border remains only below y = 81 and shrinks away as the wait
                            // ends.
                            double sizeY = (vto.getY() - vfrom.getY()) * this.timerProgress;
                            SimpleDrawer.drawRect(vfrom.getX(), vfrom.getY(), vto.getX(), vfrom.getY() + sizeY, false);

                            GL11.glColorMask(true, true, true, true);
                            GL11.glStencilFunc(GL11.GL_NOTEQUAL, 1, -1);
                            GL11.glStencilOp(GL11.GL_KEEP, GL11.GL_KEEP, GL11.GL_KEEP);

                            SimpleDrawer.drawCarvedRect(vfrom.getX(), vfrom.getY(), vto.getX(), vto.getY(), this.answersLayout.getCarveSize(), false, this.answersLayout.getCarveCorners(), Palette.ORANGE_LIGHT.getColor());

                            GL11.glDisable(GL11.GL_STENCIL_TEST);
                            // Resets the stencil write mask so later drawing does not alter the
                            // stencil buffer.
                            GL11.glStencilMask(0);
                        });
                    }
                    {
                        // Template row for a text message. addMessage clones it and fills the
                        // children with ids icon and text.
                        this.textDialogElement = new HorizontalLayout(10D);
                        Image image = new Image();
                        image.setId("icon");
                        image.setSize(new V3(16D, 16D));
                        this.textDialogElement.addChild(image);
                        Text text = new Text();
                        text.setAutoSkip(432D);
                        text.setLineHeight(24D);
                        text.setId("text");
                        this.textDialogElement.addChild(text);
                    }
                    {
                        // Template row for an image message. The image child starts at size 0 and
                        // takes its size on rescale after a texture is set.
                        this.imageDialogElement = new HorizontalLayout(10D);
                        Image icon = new Image();
                        icon.setId("icon");
                        icon.setSize(new V3(16D, 16D));
                        this.imageDialogElement.addChild(icon);
                        Image image = new Image();
                        image.setId("image");
                        image.setSize(new V3(0D, 0D));
                        this.imageDialogElement.addChild(image);
                    }
                }
            }
        }

        Enginex.getTextureManager().loadTextureFromUrl("https://assets.example/textures/dialog/scroll.png", "textures/dialog/scroll.png", "5b92fab569d6904097915e9aa0d88d6856069fa6");
        Enginex.getTextureManager().loadTextureFromUrl("https://assets.example/textures/dialog/scroll_u.png", "textures/dialog/scroll_up.png", "30f7b997ee615023e4e668ae1cb6025776881b0e");
        Enginex.getTextureManager().loadTextureFromUrl("https://assets.example/textures/dialog/scroll_d.png", "textures/dialog/scroll_down.png", "2030da96cf1a242b4271bb2a05039e45da8f28a9");

        Enginex.registerEvent(MouseWheel.class, e -> {
            if (!this.canInteract()) return;
            // The wheel delta is divided by -120, so +120 moves the selection up one row and -240
            // moves it down two. Deltas smaller than 120 truncate to 0.
            int index = e.getWheel() / -120 + selectedElement.index;
            select(index);
            e.setCancelled(true);
        }, 1);
        Enginex.registerEvent(KeyPress.class, e -> {
            if (!this.canInteract()) return;
            int code = e.getKey();
            // Outside the focused screen, digit keys select and submit directly. As in keyTyped,
            // they work only when there are several answers.
            if (code >= Keyboard.KEY_1 && code <= Keyboard.KEY_9 && answers.size() > 1) {
                code -= Keyboard.KEY_1;
                select(code);
                sendAnswer();
                e.setCancelled(true);
            }
            else if (code == Keyboard.KEY_UP){
                select(selectedElement.index - 1);
                e.setCancelled(true);
            }
            else if (code == Keyboard.KEY_DOWN){
                select(selectedElement.index + 1);
                e.setCancelled(true);
            }
            else if (code == Keyboard.KEY_RETURN){
                sendAnswer();
                e.setCancelled(true);
            }
        }, 1);
        Enginex.registerEvent(MousePress.class, e -> {
            // Only fires on button press and when the pointer is not over the answers. Clicks on a
            // row are handled by that row's onLeftClick instead.
            if (e.getButton() == 0 && e.getState() && this.canInteract() && !answersLayout.isHover()) {
                sendAnswer();
                e.setCancelled(true);
            }
        }, 1);
        Enginex.registerEvent(ScreenDisplay.class, e -> {
            if (!this.canInteract()) return;
            // When Escape closing is allowed, opening any other screen closes the dialog and the
            // new screen is cancelled.
            if (closeOnEsc && e.getScreen() != emptyScreen.getScreen()) {
                close();
                e.setCancelled(true);
            }
        });

        // open_dialog appends new messages to those already shown; copen_dialog clears the message
        // list first; clear_dialog only clears it.
        Wada.getInstance().registerChannel("wada:open_dialog", this::readDialog);
        Wada.getInstance().registerChannel("wada:copen_dialog", buf -> {
            dialogLayout.getChilds().clear();
            readDialog(buf);
        });
        Wada.getInstance().registerChannel("wada:clear_dialog", buf -> dialogLayout.getChilds().clear());
        Wada.getInstance().registerChannel("wada:dialog_settings", buf -> {
            // Reads two doubles for the panel position, then a boolean for sounds.
            this.panel.setPos(new V3(buf.readDouble(), buf.readDouble()));
            this.playSound = buf.readBoolean();
        });
        Wada.getInstance().registerChannel("wada:close_dialog", buf -> close());

        panel.onPreTick(e -> {
            // In focused mode, the helper screen is reopened whenever something else replaces it.
            if (isFocused && Enginex.getScreen() != emptyScreen.getScreen()) {
                emptyScreen.open();
            }
            // When the timeout has passed, this retries every tick, because sendAnswer does
            // nothing while canAnswer is false.
            if (isEnabled && endTime != 0 && endTime <= System.currentTimeMillis()) {
                sendAnswer();
            }
        });
    }

    /**
     * Wire order: title, focused flag, post-overlay flag, timeout, answer delay, Escape flag, then
     * a count and that many icon/text pairs, then a count and that many follow-up pairs. Every
     * remaining string up to the end of the buffer is an answer.
     */
    private void readDialog(ByteBuf buf) {
        String title = NetUtil.readUtf8(buf);
        isFocused = buf.readBoolean();
        if (isFocused) {
            emptyScreen.open();
        }
        boolean postOverlay = buf.readBoolean();
        // The panel is removed from its current render context before it is added to the other, so
        // it is never drawn twice.
        if (this.postOverlay != postOverlay) {
            if (this.postOverlay) PostOverlay.remove(this.panel);
            else Overlay.remove(this.panel);
            this.postOverlay = postOverlay;
            if (this.postOverlay) PostOverlay.add(this.panel);
            else Overlay.add(this.panel);
        }
        double time = buf.readDouble();
        // The timeout is in seconds: 2.5 sets endTime 2500 ms from now, and 0 or a negative value
        // turns it off.
        this.endTime = time > 0 ? (long) (time * 1000D + System.currentTimeMillis()) : 0;
        this.delayBeforeAnswer = buf.readDouble();
        this.closeOnEsc = buf.readBoolean();
        int size = buf.readInt();
        List<AbstractMap.SimpleEntry<String, String>> dialogs = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            String icon = NetUtil.readUtf8(buf);
            String text = NetUtil.readUtf8(buf);
            dialogs.add(new AbstractMap.SimpleEntry(icon, text));
        }
        // Clearing drops any follow-ups still pending from the previous dialog before the new ones
        // are queued.
        afterClickDialogs.clear();
        size = buf.readInt();
        for (int i = 0; i < size; i++) {
            String icon = NetUtil.readUtf8(buf);
            String text = NetUtil.readUtf8(buf);
            this.afterClickDialogs.add(new AbstractMap.SimpleEntry(icon, text));
        }
        List<String> answers = new ArrayList<>();
        while (buf.isReadable()) {
            answers.add(NetUtil.readUtf8(buf));
        }
        setup(title, answers, dialogs);
    }

    private void addMessage(String icon, String content) {
        HorizontalLayout element;
        // Content after the prefix is used as a texture path; anything else is shown as text.
        if (content.startsWith("image:")) {
            element = imageDialogElement.clone();
            ((Image) element.getElementById("image")).setTexture(content.substring("image:".length()));
        } else {
            element = textDialogElement.clone();
            ((Text) element.getElementById("text")).setValue(content);
        }
        // Each message slides in from x = -75 to 0 over 0.5 with an overshooting ease.
        element.setPos(new V3(-75D, 0D));
        ((Image) element.getElementById("icon")).setTexture(icon);
        element.rescale();
        dialogLayout.addChild(element);
        Animation.play(element, "in", 0.5D, EasingFunc.EASE_OUT_BACK, (el, progress) -> {
            el.getPos().setX(-75D + 75D * progress);
        });
    }

    private void setup(String title, List<String> answers, List<AbstractMap.SimpleEntry<String, String>> dialogs) {
        this.title.setValue(title);
        this.answers = answers;
        // Cleared so that select(0) in updateDialog does not call setSelected on a row from the
        // previous dialog.
        selectedElement = null;
        for (AbstractMap.SimpleEntry<String, String> pair : dialogs) {
            addMessage(pair.getKey(), pair.getValue());
        }
        if (playSound) {
            SoundUtil.play("sounds/ui/toast/in.ogg");
        }
        updateDialog();
        // Set after updateDialog, which reads the old isEnabled to choose between the opening
        // scale-in and a height-only resize.
        this.isEnabled = true;
        this.panel.setEnabled(true);
    }

    private void updateDialog() {
        answersLayout.getChilds().clear();
        // A single Continue row is shown when there are no answers or while follow-up messages are
        // still queued.
        if (answers.size() == 0 || afterClickDialogs.size() > 0) {
            answersLayout.addChild(new AnswerElement(1, "i18n.wada.dialog.answer.continue", 0));
        } else {
            for (int i = 0; i < answers.size(); i++) {
                // Worked example: four answers give types 1, 2, 2, 3, and a single answer gives
                // type 0.
                int type = answers.size() == 1 ? 0 : i == 0 ? 1 : i == answers.size() - 1 ? 3 : 2;
                String txt = answers.get(i);
                // Numbers are added only when there are several answers, matching the digit key
                // handlers, which also require more than one answer.
                if (answers.size() > 1)
                    txt = I18n.of("wada.dialog.answer.number", i + 1, txt);
                answersLayout.addChild(new AnswerElement(i, txt, type));
            }
        }
        // The answer wait applies only once every follow-up message has been shown. Rows stay
        // dimmed and sendAnswer is blocked until the timer animation completes.
        if (afterClickDialogs.size() == 0) {
            canAnswer = false;
            answersLayout.setColor(Palette.BLACK.alpha(0.28D));
            for (AbstractElement element : answersLayout.getChilds()) {
                ((AnswerElement) element).setActive(false);
            }
            Animation.play(answersLayout, "wait", delayBeforeAnswer, EasingFunc.LINEAR, (element, progress) -> {
                timerProgress = progress;
            }).onComplete(element -> {
                answersLayout.setColor(Palette.GREY.alpha(0.28D));
                for (AbstractElement el : answersLayout.getChilds()) {
                    ((AnswerElement) el).setActive(true);
                }
                this.canAnswer = true;
            });
        }
        // updateDialog always adds at least one row, so select never takes a modulo by zero here.
        select(0);

        dialogLayout.rescale();
        answersLayout.rescale();
        layout.rescale();

        // If the panel is already shown, its height animates from the current value to the new
        // layout height plus 28 of padding. For example, going from 150 to 200 gives to = 50. On
        // first open, from equals the target and only scale and alpha animate.
        double from = isEnabled ? panel.getSize().getY() : layout.getSize().getY() + 28D;
        double to = layout.getSize().getY() + 28D - from;
        panel.getSize().setY(from);

        boolean scale = !isEnabled;
        Animation.play(panel, "in", 0.2D, (element, progress) -> {
            if (scale) {
                panel.getScale().set(0.75D + (0.25D * progress));
                panel.setAlpha(progress);
            }
            panel.getSize().setY(from + to * progress);
        });
    }

    public void select(int index) {
        // The Java remainder keeps the sign of index, so -1 with three rows becomes -1 and the
        // loop lifts it to 2, wrapping to the last row.
        index %= answersLayout.getChilds().size();
        while (index < 0) index += answersLayout.getChilds().size();
        AnswerElement element = (AnswerElement) answersLayout.getChilds().get(index);
        if (element == selectedElement) return;
        if (selectedElement != null) {
            selectedElement.setSelected(false);
        }
        selectedElement = element;
        selectedElement.setSelected(true);
    }

    /**
     * While follow-ups remain, a confirm reveals the next one; otherwise it closes the panel and
     * sends the selected row's index.
     */
    public void sendAnswer() {
        if (!canAnswer) return;
        if (afterClickDialogs.size() > 0) {
            nextDialog();
        } else {
            this.close();
            new ModTransfer().writeInt(selectedElement.index).send("wada:dialog_select");
        }
    }

    /**
     * The flags are cleared at once so input stops immediately. The panel itself is disabled only
     * after the 0.2 fade and shrink finishes.
     */
    public void close() {
        Animation.play(panel, "in", 0.2D, (element, progress) -> {
            panel.getScale().set(1D - (0.25D * progress));
            panel.setAlpha(1D - progress);
        }).onComplete(element -> panel.setEnabled(false));
        isEnabled = false;
        isFocused = false;
        if (Enginex.getScreen() == emptyScreen.getScreen()) {
            emptyScreen.close();
        }
    }

    private void nextDialog() {
        if (afterClickDialogs.size() == 0) return;
        // Takes the oldest queued message, so follow-ups appear in the order they were received.
        AbstractMap.SimpleEntry pair = (AbstractMap.SimpleEntry) afterClickDialogs.remove(0);
        addMessage((String) pair.getKey(), (String) pair.getValue());
        if (playSound) {
            SoundUtil.play("sounds/ui/toast/in.ogg");
        }
        updateDialog();
    }

    /**
     * Input is taken only while the dialog is enabled and no screen is open, or the open screen is
     * the focus helper or a chat screen.
     */
    private boolean canInteract() {
        Screen screen = Enginex.getScreen();
        return isEnabled && (screen == null || screen == emptyScreen.getScreen() || screen instanceof ChatScreen);
    }

    public static DialogManager get() {
        if (instance == null) {
            instance = new DialogManager();
        }
        return instance;
    }
}
