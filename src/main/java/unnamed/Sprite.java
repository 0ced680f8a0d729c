/*
 * Holds the position, animation state and bounding box of one object on a tile map, and draws it
 * with a camera offset. Choosing a sequence with a setSequence method resets the animation to that
 * sequence's first frame and start step. updateFrame and tickFrame count ticks, and advanceStep
 * then changes the frame, applies the step's displacement and rebuilds the bounds. updateBounds
 * copies the old box into previousBounds, and resolveTileCollisions compares old and new edges to
 * land on, bump under or push out of tiles, recording results as bits in flags[0]. The constructor
 * never assigns sequences, so it must be set before any sequence, bounds or collision call;
 * onMoved, onSpawn, onCollide, onTick and onDestroy are empty hooks.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Sprite
{
	public boolean active;
	public boolean ended;
	public Bounds bounds;
	public int sequence;
	public boolean paused;
	public boolean visible;
	public int imageIndex;
	/**
	 * Multiplies the sequence duration, so 1 advances after exactly getDuration ticks.
	 */
	public int frameSpeed = 1;
	/**
	 * Counts advanceStep calls toward getStepsPerFrame before the frame changes.
	 */
	public int frameCounter;
	/**
	 * When true, advanceStep moves x and y but leaves bounds and previousBounds as they were.
	 */
	public boolean skipBounds;
	/**
	 * Index into the per-step displacement tables, kept apart from imageIndex and wrapped within
	 * the sequence's start..end.
	 */
	public int stepIndex;
	public SpriteSheet sheet;
	public GameLevel map;
	public int x;
	public int y;
	/**
	 * Slot 0 holds collision bits from resolveTileCollisions, slot 1 the centre x of a 0x10 or
	 * 0x20 tile, and slot 2 the bottom y of a 0x20 tile.
	 */
	public int[] flags;
	/**
	 * The box as it was before the most recent updateBounds call.
	 */
	public Bounds previousBounds;
	public int maxHealth;
	public int health;
	public int frameTimer;
	public CellGrid sequences;
	public int type;
	/**
	 * Set by setHealth on a negative value; nothing in this class clears it.
	 */
	public boolean removed;
	public int transform;
	public int anchor;
	/**
	 * Set by draw once the sprite passes the view test; nothing here resets it.
	 */
	public boolean drawn;
	
	/**
	 * Bounds start as an empty box at the origin until a sequence is chosen.
	 */
	public Sprite(GameLevel game, SpriteSheet spriteSheet, int x, int y)
	{
		this.active = false;
		this.ended = false;
		this.stepIndex = 0;
		this.skipBounds = false;
		this.bounds = new Bounds(0, 0, 0, 0);
		this.paused = false;
		this.previousBounds = new Bounds(0, 0, 0, 0);
		this.visible = false;
		this.flags = new int[3];
		this.x = x;
		this.y = y;
		this.sheet = spriteSheet;
		this.drawn = false;
		this.removed = false;
		this.maxHealth = 1;
		this.health = 1;
		this.map = game;
		return;
	}
	
	/**
	 * Culls against a 96 by 65 view at the camera, with inclusive edges: at cameraX 100 a box with
	 * left 196 is still drawn, and one with left 197 is skipped.
	 */
	public void draw(Graphics g, int cameraX, int cameraY)
	{
		if (this.bounds.right < cameraX)
			return;
		if (this.bounds.bottom < cameraY)
			return;
		if (cameraX + 96 < this.bounds.left)
			return;
		if (cameraY + 65 < this.bounds.top)
			return;
		this.sheet.drawFrame(g, this.x - cameraX, this.y - cameraY, this.imageIndex, this.anchor, this.transform, 1);
		this.drawn = true;
	}
	
	public void updateFrame()
	{
		// The current sequence drives both timing and stepping.
		this.tickFrame(this.sequence);
	}
	
	/**
	 * Duration and the continue flag come from the current sequence, while stepping uses
	 * sequenceIndex. Example: duration 3, frameSpeed 2 advances on the 6th call. Without auto-advance,
	 * ended stays set and the timer is not reset.
	 */
	public final void tickFrame(int sequenceIndex)
	{
		++this.frameTimer;
		// frame duration and looping are read from the current sequence
		if (this.frameTimer < this.sequences.getDuration(this.sequence) * this.frameSpeed)
			return;
		{
			if (this.sequences.isAutoAdvance(this.sequence))
			{
				this.advanceStep(sequenceIndex);
				return;
			}
		}
		this.ended = true;
		return;
	}
	
	/**
	 * Moves by the step's displacement on every call, but changes frame only every getStepsPerFrame
	 * calls. Frames cycle within firstFrame..lastFrame, for example 4,5,6 then back to 4 with ended
	 * set; steps wrap within start..end.
	 */
	public final void advanceStep(int sequenceIndex)
	{
		++this.frameCounter;
		// Resetting the timer makes the next tickFrame wait a full duration again.
		this.frameTimer = 0;
		// With stepsPerFrame 2 the frame changes on every second call.
		if (this.frameCounter >= this.sequences.getStepsPerFrame(sequenceIndex))
		{
			this.frameCounter = 0;
			int frameStep = this.sequences.getFrameStep(sequenceIndex);
			this.imageIndex += frameStep;
			this.stepIndex += frameStep;
			// A negative frameStep plays backward, wrapping below firstFrame to lastFrame and
			// setting ended.
			if (frameStep < 0)
			{
				if (this.imageIndex < this.sequences.getFirstFrame(sequenceIndex))
				{
					this.imageIndex = this.sequences.getLastFrame(sequenceIndex);
					this.ended = true;
				}
				if (this.stepIndex < this.sequences.getStart(sequenceIndex))
				{
					this.stepIndex = this.sequences.getEnd(sequenceIndex);
				}
			}
			else
			{
				if (this.imageIndex > this.sequences.getLastFrame(sequenceIndex))
				{
					this.imageIndex = this.sequences.getFirstFrame(sequenceIndex);
					this.ended = true;
				}
				if (this.stepIndex > this.sequences.getEnd(sequenceIndex))
				{
					this.stepIndex = this.sequences.getStart(sequenceIndex);
				}
			}
		}
		// Displacement is read for the updated stepIndex.
		int stepX = this.sequences.getStepX(this.stepIndex);
		int stepY = this.sequences.getStepY(this.stepIndex);
		this.x += stepX;
		this.y += stepY;
		// onMoved runs before updateBounds, so bounds still describe the position before the move.
		this.onMoved();
		if (!this.skipBounds)
			this.updateBounds();
	}
	
	/**
	 * The alignment places x from the current box before switching: 0 and 1 take its left or right
	 * edge, 2 and 3 offset half the new first frame's width from the centre, and 4 right-aligns
	 * that width; any other value keeps x. Example: centre 50, new width 20, case 2 gives x 40.
	 */
	public final void setSequenceAligned(int sequenceIndex, byte alignment)
	{
		switch (alignment)
		{
			case 0:
				this.x = this.bounds.left;
				break;
			case 1:
				this.x = this.bounds.right;
				break;
			case 2:
				this.x = this.getCenterX() - this.sheet.getFrameWidth(this.sequences.getFirstFrame(sequenceIndex)) / 2;
				break;
			case 3:
				this.x = this.getCenterX() + this.sheet.getFrameWidth(this.sequences.getFirstFrame(sequenceIndex)) / 2;
				break;
			case 4:
				this.x = this.bounds.right - this.sheet.getFrameWidth(this.sequences.getFirstFrame(sequenceIndex));
				break;
		}
		this.sequence = sequenceIndex;
		this.ended = false;
		this.frameCounter = 0;
		this.frameTimer = 0;
		this.transform = this.sequences.getTransform(this.sequence);
		this.anchor = this.sequences.getAnchor(this.sequence);
		this.imageIndex = this.sequences.getFirstFrame(this.sequence);
		this.stepIndex = this.sequences.getStart(this.sequence);
		this.updateBounds();
	}
	
	/**
	 * Aligns x like setSequenceAligned and also keeps y plus frame height fixed. Example: y 10
	 * with old height 30 gives 40; a new height of 20 moves y to 20.
	 */
	public final void setSequenceKeepY(int sequenceIndex, byte alignment)
	{
		switch (alignment)
		{
			case 0:
				this.x = this.bounds.left;
				break;
			case 1:
				this.x = this.bounds.right;
				break;
			case 2:
				this.x = this.getCenterX() - this.sheet.getFrameWidth(this.sequences.getFirstFrame(sequenceIndex)) / 2;
				break;
			case 3:
				this.x = this.getCenterX() + this.sheet.getFrameWidth(this.sequences.getFirstFrame(sequenceIndex)) / 2;
				break;
			case 4:
				this.x = this.bounds.right - this.sheet.getFrameWidth(this.sequences.getFirstFrame(sequenceIndex));
				break;
		}
		// Measured with the old imageIndex, before it is replaced.
		int pixelBottom = this.y + this.sheet.getFrameHeight(this.imageIndex);
		this.sequence = sequenceIndex;
		this.ended = false;
		this.imageIndex = this.sequences.getFirstFrame(this.sequence);
		this.y = pixelBottom - this.sheet.getFrameHeight(this.imageIndex);
		this.frameCounter = 0;
		this.frameTimer = 0;
		this.transform = this.sequences.getTransform(this.sequence);
		this.anchor = this.sequences.getAnchor(this.sequence);
		this.stepIndex = this.sequences.getStart(this.sequence);
		this.updateBounds();
	}
	
	/**
	 * Keeps x and y unchanged.
	 */
	public final void setSequenceSimple(int sequenceIndex)
	{
		this.sequence = sequenceIndex;
		this.ended = false;
		this.frameCounter = 0;
		this.frameTimer = 0;
		this.imageIndex = this.sequences.getFirstFrame(this.sequence);
		this.transform = this.sequences.getTransform(this.sequence);
		this.anchor = this.sequences.getAnchor(this.sequence);
		this.stepIndex = this.sequences.getStart(this.sequence);
		this.updateBounds();
	}
	
	/**
	 * Keeps y plus frame height fixed across the change, as in setSequenceKeepY, without touching
	 * x.
	 */
	public final void setSequenceKeepBottom(int sequenceIndex)
	{
		int pixelBottom = this.y + this.sheet.getFrameHeight(this.imageIndex);
		this.sequence = sequenceIndex;
		this.ended = false;
		this.imageIndex = this.sequences.getFirstFrame(this.sequence);
		this.y = pixelBottom - this.sheet.getFrameHeight(this.imageIndex);
		this.frameCounter = 0;
		this.frameTimer = 0;
		this.transform = this.sequences.getTransform(this.sequence);
		this.anchor = this.sequences.getAnchor(this.sequence);
		this.stepIndex = this.sequences.getStart(this.sequence);
		this.updateBounds();
	}
	
	public void onMoved()
	{
	}
	
	public final void resolveTileCollisions()
	{
		// Cleared on every call, so the bits report only this pass.
		this.setFlags(0);
		// Taken before the box shrinks below.
		int center = this.getCenterX();
		// Shrinking one pixel per side keeps a merely touching neighbour column out of the scan;
		// the box is rebuilt by updateBounds at the end.
		++this.bounds.left;
		--this.bounds.right;
		// Shifting by 4 turns pixels into indices of 16-pixel tiles.
		int tileCol = this.bounds.left >> 4;
		int tileExtra = this.bounds.right >> 4;
		int tileRow = this.bounds.top >> 4;
		int tileMaxRow = this.bounds.bottom >> 4;
		// Any negative left edge starts the scan at column -1; left -20 would otherwise give -2.
		if (this.bounds.left < 0)
			tileCol = -1;
		// Only the last row is clamped to the map; the first row is not.
		tileMaxRow = java.lang.Math.min(this.map.mapHeight - 1, tileMaxRow);
		int spareCount = 0;
		int spareSum = 0;
		int spareIndex = 0;
		for (int i = tileCol; i <= tileExtra; ++i)
		{
			int tileX = i << 4;
			for (int j = tileRow; j <= tileMaxRow; ++j)
			{
				int tileFlags = this.map.getTileFlags(i, j);
				int tileY = j << 4;
				if (tileFlags == 0)
					continue;
				{
					// Only a tile whose column strictly contains the centre reports bits 0x10 and
					// 0x20; flags[1] is then that tile's centre x.
					if (tileX < center && center < tileX + 16)
					{
						if ((tileFlags & 0x10) != 0)
						{
							this.addFlag(16);
							this.flags[1] = tileX + 8;
						}
						if ((tileFlags & 0x20) != 0)
						{
							this.addFlag(32);
							this.flags[1] = tileX + 8;
							this.flags[2] = tileY + 16;
						}
					}
				}
				// A sprite whose previous bottom edge was above the tile lands on it.
				if (this.previousBounds.bottom <= tileY)
				{
					// Bit 1 puts y at the tile top minus the box height and sets flag 8; the
					// continue skips the side checks for this tile.
					if ((tileFlags & 1) != 0)
					{
						this.y = tileY - (this.bounds.bottom - this.bounds.top);
						this.addFlag(8);
					}
					continue;
				}
				{
					// A sprite whose previous top edge was below the tile is pushed under it.
					if (this.previousBounds.top >= tileY + 16)
					{
						// Bit 2 puts y at the tile's bottom edge and sets flag 4.
						if ((tileFlags & 2) != 0)
						{
							this.y = tileY + 16;
							this.addFlag(4);
						}
						continue;
					}
					else
					{
						// Bit 4 pushes the sprite out to the left when its box starts left of the
						// tile; anchor bit 8, which makes x the right edge, chooses the formula,
						// and flag 2 records the push.
						if ((tileFlags & 4) != 0 && this.bounds.left < tileX)
						{
							if ((this.sequences.getAnchor(this.sequence) & 8) == 0)
							{
								this.x = tileX - (this.bounds.right - this.bounds.left) - 1;
							}
							else
							{
								this.x = tileX + 1;
							}
							this.addFlag(2);
						}
					}
				}
				// Reached only in the middle band; bit 8 pushes out to the right and sets flag 1.
				// Example: tileX 32 with x as the left edge gives x 47.
				if ((tileFlags & 8) != 0 && this.bounds.left > tileX)
				{
					if ((this.sequences.getAnchor(this.sequence) & 8) == 0)
					{
						this.x = tileX + 16 - 1;
					}
					else
					{
						this.x = tileX + 16 + this.bounds.right - this.bounds.left + 1;
					}
					this.addFlag(1);
				}
			}
		}
		// Rebuilds the box from the new x and y, which also undoes the one-pixel shrink and moves
		// the box into previousBounds.
		this.updateBounds();
	}
	
	public final boolean overlaps(Bounds other)
	{
		// Edges are inclusive, so boxes that only share an edge overlap: right 10 against left 10
		// returns true.
		if (this.bounds.right >= other.left && this.bounds.bottom >= other.top && other.bottom >= this.bounds.top && other.right >= this.bounds.left)
			return true;
		return false;
	}
	
	public int getWidth()
	{
		return this.sheet.getFrameWidth(this.imageIndex);
	}
	
	public int getHeight()
	{
		return this.sheet.getFrameHeight(this.imageIndex);
	}
	
	public void onSpawn()
	{
	}
	
	public void onCollide(Sprite other)
	{
	}
	
	public void onTick()
	{
	}
	
	public void onDestroy()
	{
	}
	
	public final boolean isHitProof()
	{
		return this.sequences.isHitProof(this.sequence);
	}
	
	public final boolean isSequence(int sequenceIndex)
	{
		if (sequenceIndex == this.sequence)
			return true;
		return false;
	}
	
	/**
	 * Bit 8 makes x the right edge and bit 32 makes y the bottom edge.
	 */
	public void updateBounds()
	{
		int x = this.x;
		int pixelRight = this.x;
		int y = this.y;
		int pixelBottom = this.y;
		// Example: x 100, width 16 and bit 8 give left 84 and right 100.
		if ((this.sequences.getAnchor(this.sequence) & 8) != 0)
		{
			x -= this.getWidth();
			pixelRight = this.x;
		}
		else
		{
			x = this.x;
			pixelRight += this.getWidth();
		}
		if ((this.sequences.getAnchor(this.sequence) & 32) != 0)
		{
			y -= this.getHeight();
			pixelBottom = this.y;
		}
		else
		{
			y = this.y;
			pixelBottom += this.getHeight();
		}
		// Saved before being overwritten so resolveTileCollisions can tell which side the sprite
		// came from.
		this.previousBounds.left = this.bounds.left;
		this.previousBounds.top = this.bounds.top;
		this.previousBounds.right = this.bounds.right;
		this.previousBounds.bottom = this.bounds.bottom;
		this.bounds.left = x;
		this.bounds.top = y;
		this.bounds.right = pixelRight;
		this.bounds.bottom = pixelBottom;
	}
	
	/**
	 * Writes one sequence's timing, frame range, frame step, transform, anchor and step
	 * displacements into the shared sequences grid; start, end and steps per frame are not set
	 * here.
	 */
	public final void configure(int sequenceIndex, int duration, int firstFrame, int lastFrame, int stepX, int stepY, boolean autoAdvance, int frameStep, int transform, int anchor)
	{
		this.sequences.setDuration(sequenceIndex, duration);
		this.sequences.setFirstFrame(sequenceIndex, firstFrame);
		this.sequences.setLastFrame(sequenceIndex, lastFrame);
		this.sequences.setTransform(sequenceIndex, transform);
		this.sequences.setAutoAdvance(sequenceIndex, autoAdvance);
		this.sequences.setAnchor(sequenceIndex, anchor);
		this.sequences.setFrameStep(sequenceIndex, frameStep);
		this.sequences.fillStepX(sequenceIndex, stepX);
		this.sequences.fillStepY(sequenceIndex, stepY);
	}
	
	public final int getCenterX()
	{
		// Addition binds tighter than the shift, so this is the average of the edges: 10 and 21
		// give 15.
		return this.bounds.left + this.bounds.right >> 1;
	}
	
	public final int getCenterY()
	{
		return this.bounds.top + this.bounds.bottom >> 1;
	}
	
	public final void setFlags(int flags)
	{
		this.flags[0] = flags;
	}
	
	public final void addFlag(int flags)
	{
		this.flags[0] |= flags;
	}
	
	public final void setHealth(int health)
	{
		// Health below 0 also marks the sprite removed; nothing here clears it.
		if (health < 0)
		{
			health = 0;
			this.removed = true;
		}
		// Example: maxHealth 3 and setHealth(5) store 3.
		if (health > this.maxHealth)
		{
			health = this.maxHealth;
		}
		this.health = health;
	}
	
	public final boolean isDead()
	{
		// Zero counts as dead, including after a negative value was clamped to 0.
		if (this.health <= 0)
			return true;
		return false;
	}
}
