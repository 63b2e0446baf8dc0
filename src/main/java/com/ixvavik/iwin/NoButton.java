/*
 * Shows the decline button image with a centred, shadowed caption chosen by the current level.
 * nextLevel sets the level, which indexes LABELS directly until it runs past the end of the array;
 * after that, a random standalone caption is chosen. draw renders the chosen caption each frame,
 * and draws nothing at all, image included, while the level equals HIDE.
 */
package com.ixvavik.iwin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class NoButton extends ImageView {
	
	public static final int GOODBYE = 107;
	public static final int HIDE = 78;
	
	private int mLevel = 0;
	
	private boolean mMeasured = false;
	private Paint mTextPaintShadow;

	private Paint mTextPaint = new Paint();
	
	/**
	 * Indexed by level. Lines that start with ".." or end with "..." are halves of two-line
	 * captions, and nextLevel never picks them at random.
	 */
	private final static String[] LABELS = {
		"No thanks.", "Still no.", "Continue.", "Keep playing.", "Postpone.",
		"Nope.", "Well... no.", "I'm fine.", "Not yet.", "Definitely no.",
		"Nah.", "Don't win.", "No thank you.", "Psh, NO.", "I'd rather not.",
		"Decline.", "Maybe later.", "Wait.", "Winning sucks.", "More of the same.",
		"Lose the game.", "My finger slipped.", "I really mean it.", "Seriously, stop.",
		"This time?", "C'mon already.", "Next time?", "Soon... right?", "UGH still?",
		"Worst game ever.", "Zero star rating.", "I can't believe...", "...I'm still here.", 
		"Drisk is better.", "Tick tock.", "Worst 3 minutes...", "..of my life.", "Why me?",
		"For the lulz!", "Bread", "Milk", "Cereal", "Oops wrong list!", "Where were we?",
		"Oh yeah, nowhere!", "Hahahahaha!!!", "This has gone on...", "...way too long.", 
		"Cake?", "Yeah, still a lie.", "Old joke. Not funny.", "Last one!",
		"No thanks.", "Still no.", "Continue.", "Psych! Still here.", "Silly you...", 
		"...it's still going.", "Forever.", "And ever.", "Or is it?", "Yes, it is.", 
		"It's like that song.", "That goes on and on.", "Except longer.", "Achieve something!", 
		"Congratulations!", "You get to continue.", "I love this!", "You're a liar.", 
		"No one loves this.", "Not even Jesus.", "He said it sucks.", "But he kept playing.", 
		"So, you know...", "...sometime, something?", "At some point.", "I mean really.", "", 
		"Ah, you found it.", "I thought you would.", "Now then.", "Don't win yet.", 
		"I want to keep playing.", "For no raison at all.", "How long has it been?", "There's a timer.",
		"It must be really...", "...depressing by now.", "Time, wasted.", "Irrevocable.", 
		"You can't get it back.", "I'm sorry.", "Nah not really.", "It's your choice.",
		"You can win any time.", "But you don't.", "Why? Why continue?", "Because I can.", 
		"I'll be sad.", "When this is over.", "What could top this?", "Oh, anything. Yeah.", 
		"Anything is better.", "Cheer up!", "Go do something else.", "Goodbye.", "Oiy still playing!", 
		"Thought it was over?", "It's so soon though.", "There's still so...", "...much to do!",
		"I want a high score.", "So that's why!!", "No scores though.", "The achievements...",
		"...mean nothing.", "They reset each game.", "No one. Will EVER.", "Play this far.",
		"Right? SERIOUSLY.", "You're sad.", "It's tragic.", "Kill yourself.", "Yay you didn't!",
		"Do something...", "...useful with...", "...your life now.", "You've learned much.", 
		"Now go forth.", "Take this item.", "It's not real.", "But the thought...", "...counts. Right?",
		"Okay well.", "Randomize!", "Seriously, random.", "I'm not joking.", "This is the end.",
		"Or is it?", "Yes, it is...", "...time to stop?", "Okay, aaaand NOW.", "Kablaam!"
	};
	
	
	public NoButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mTextPaint.setAntiAlias(true);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setColor(Color.WHITE);
		
		mTextPaintShadow = new Paint();
		mTextPaintShadow.setAntiAlias(true);
		mTextPaintShadow.setTextAlign(Paint.Align.CENTER);
		// An ARGB colour with partial alpha, giving a translucent black shadow behind the white
		// text.
		mTextPaintShadow.setColor(0x88000000);
	}
	
	@Override
	public void draw(Canvas canvas) {
		// Returning before super.draw hides the button image as well as the caption.
		if (mLevel != HIDE) {
			super.draw(canvas);
		}
		else {
			return;
		}
		
		// Text size is fixed once, from the height at the first draw. For example, a height of 80
		// gives size 20 and a text baseline at 40 + 8 = 48; the shadow is drawn 2 px lower, at 50,
		// and 2 px to the right. A later change in height keeps the first size.
		if (mMeasured == false) {
			mMeasured = true;
			
			mTextPaint.setTextSize(getHeight()/4);
			mTextPaintShadow.setTextSize(getHeight()/4);
		}
		
		// draw shadow
		canvas.drawText(LABELS[mLevel], getWidth()/2+2, getHeight()/2 + getHeight()/10+2, mTextPaintShadow);
		
		// draw text
		canvas.drawText(LABELS[mLevel], getWidth()/2, getHeight()/2 + getHeight()/10, mTextPaint);
	}

	/**
	 * level must be non-negative, because draw uses it directly as an index into LABELS.
	 */
	public void nextLevel(int level) {
		mLevel = level;
		// randomize!
		if (mLevel >= LABELS.length) {
			// Picks an index from 0 to LABELS.length - 1. Each reroll is independent, and the loop
			// stops at the first caption that is not a fragment.
			mLevel = (int) (Math.random() * LABELS.length);
			while (LABELS[mLevel].startsWith("..") || LABELS[mLevel].endsWith("...")) {
				mLevel = (int) (Math.random() * LABELS.length);
			}
		}
	}
		

}
