/*
 * A scene2d panel, hidden by default, that shows the shared console history and runs typed
 * commands. The text field's listener executes a line on Enter through Ge.commander and pushes it
 * onto commandStack. act polls the UP key, rebuilds the labels when C.console.changed is set, and
 * keeps keyboard focus on the field while the panel is visible.
 */
package com.pridanix.client.console;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.pridanix.client.C;

import fabrica.ge.Ge;
import fabrica.ge.command.CommandException;

import java.util.Stack;

public class ConsolePanel extends Group {
    private boolean up;
    private int y = 40;
    protected Stack<String> commandStack = new Stack<String>();
    private Group stack;
    private Label.LabelStyle labelStyle;
    private TextField commandField;

    public ConsolePanel(float width, float height) {
        setWidth(width);
        setHeight(height);
        setVisible(false);

        stack = new Group();
        stack.setWidth(getWidth());
        stack.setHeight(getHeight());

        BitmapFont font = new BitmapFont();
        labelStyle = new Label.LabelStyle(font, new Color(0.9f, 0.9f, 0.9f, 1f));
        commandField = new TextField("", new TextField.TextFieldStyle(font, Color.WHITE, null, null, null));
        commandField.setName("CommandTextField");
        commandField.setX(10);
        commandField.setY(10);
        commandField.setWidth(width);
        commandField.setHeight(20);
        commandField.setTextFieldListener(new TextField.TextFieldListener() {
            @Override
            public void keyTyped(TextField actor, char c) {
                if (c == '\n' || c == '\r') {
                    try {
                        // The field is cleared before execution, and the push comes after execute,
                        // so a failing command is neither left in the field nor added to the
                        // recall stack.
                        String cmd = actor.getText().trim();
                        actor.setText("");
                        Ge.commander.execute(cmd);
                        commandStack.push(cmd);
                    } catch (CommandException e) {
                        Ge.log.s(e.getMessage());
                        if (e.getCause() != null)
                            e.getCause().printStackTrace();
                    }
                }
            }
        });
        addActor(stack);
        addActor(commandField);
    }

    @Override
    public void act(float dt) {
        super.act(dt);
        if (isVisible()) {

            // Releasing the up key recalls the last command
            if (Gdx.input.isKeyPressed(Input.Keys.UP))
                up = true;
            else if (up) {
                up = false;
                // pop removes the command, so each further UP release steps one entry further
                // back; a recalled line returns to the stack only if it is run again.
                if (!commandStack.isEmpty())
                    commandField.setText(commandStack.pop());
            }

            if (C.console.changed) {
                C.console.changed = false;
                // Labels are rebuilt from scratch, with the newest line at y 40 and each older one
                // 25 higher; three lines land at 40, 65 and 90.
                y = 40;
                int size = C.console.log.size();
                stack.clear();
                for (int i = size - 1; i >= 0; i--) {
                    String line = C.console.log.get(i);
                    Label label = new Label(line, labelStyle);
                    label.setY(y);
                    label.setX(10);
                    stack.addActor(label);
                    y += 25;
                }
            }

            // Focus is reclaimed every frame while visible, so no other actor can keep keyboard
            // input.
            getStage().setKeyboardFocus(commandField);

        }
    }
}
