/*
 * Turns an expression tree of ExpressionNode objects into a tree of MathComponent boxes for
 * display. It reuses a supplied box whenever its class fits, so repeated rebuilds update boxes in
 * place. buildNode dispatches on the node type and, for a FunctionNode, on child count and
 * operator. Each build method recursively rebuilds children against the box's current children,
 * then links both ways with setNodes on the box and setData on the node. buildExpression handles a
 * whole Calculation, buildNodeChecked a single subtree, and buildLiteral a lone number; radix,
 * mode and enabled are fixed per builder.
 */
package android_os;

public class ExpressionModelBuilder {

    /**
     * The default base. Numbers with no base receive it, and numbers in any other base get a
     * subscript label.
     */
    private Radix radix;
    private boolean mode;
    /**
     * Never changed after construction, so every box this builder creates gets true.
     */
    private boolean enabled = true;

    public ExpressionModelBuilder(Radix radix, boolean mode) {
        this.radix = radix;
        this.mode = mode;
    }

    /**
     * Reuse requires the exact class, so an instance of a subclass is replaced by a new
     * ScientificNode.
     */
    private ScientificNode buildNumber(EditableNumber number, MathComponent box) {
        ScientificNode result = (ScientificNode)((box != null && box.getClass() == ScientificNode.class) ? box : new ScientificNode(mode, enabled));
        // setBase and formatOutput act on this new object, not on the caller's number.
        EditableNumber copy = new EditableNumber(number);
        if (copy.getBase() == null) {
            copy.setBase(radix);
        }
        try {
            NumberFormatter.getInstance().formatOutput(copy, InputMode2.EXPRESSION, DisplayFormat.NORM, false, false, false, false);
        } catch (StringIndexOutOfBoundsException e) {
            // Rethrows as an Error whose message names the number that failed to format.
            throw new Error("Adjusting number: " + number, e);
        }
        result.setValue(copy);
        // A number whose base differs from the builder's radix is labelled and put in editing
        // mode. For example, a HEX number under a DEC builder gets the label "<sub3>HEX". A number
        // that matches has its label and editing flag cleared, which resets any state left on a
        // reused box.
        if (radix != copy.getBase()) {
            result.setLabel("<sub3>" + copy.getBase().name());
            result.setEditing(true);
        } else {
            result.setLabel(null);
            result.setEditing(false);
        }
        return result;
    }

    private ScientificNode buildPrefixNode(NumberNode nodes, MathComponent box) {
        // Builds the display from the node's input number, then links the node and box both ways.
        ScientificNode result = buildNumber(nodes.getInput(), box);
        result.setNodes(nodes);
        nodes.setData(result);
        return result;
    }

    private PlaceholderBox buildBracketNode(EmptyNode nodes, MathComponent box) {
        PlaceholderBox result = (PlaceholderBox)((box != null && box.getClass() == PlaceholderBox.class) ? box : new PlaceholderBox(mode, enabled));
        result.setNodes(nodes);
        nodes.setData(result);
        return result;
    }

    private MathComponent buildSequenceNode(BinarySequenceNode nodes, MathComponent box) {
        SequenceBox result = (SequenceBox)((box != null && box.getClass() == SequenceBox.class) ? box : new SequenceBox(mode, enabled));
        result.setExpressionStyle(true);
        // The child count is always operatorCount + 1. Existing children and operators are updated
        // in place, and only the extra ones are inserted.
        int newSize = nodes.operatorCount() + 1, oldSize = result.getChildCount();
        for (int i = 0; i < newSize; ++i) {
            if (i < oldSize) {
                result.setChild(i, buildNode(nodes.getChild(i), result.getChild(i)));
            } else {
                result.insertChild(i, buildNode(nodes.getChild(i), null));
            }
            if (i < newSize - 1) {
                // An old box with oldSize children has oldSize - 1 operators, so operator i exists
                // only while i < oldSize - 1.
                if (i < oldSize - 1) {
                    result.setOperator(i, nodes.getOperator(i));
                } else {
                    result.insertOperator(i, nodes.getOperator(i));
                }
            }
        }
        // Trims surplus entries by removing repeatedly at the same position. For example, going
        // from 4 children to 2, this removes child 2 and operator 1 twice, leaving 2 children and
        // 1 operator.
        for (int i = newSize; i < oldSize; ++i) {
            result.removeChild(newSize);
            result.removeOperator(newSize - 1);
        }
        result.setNodes(nodes);
        nodes.setData(result);
        Preconditions.check(result.getChildCount() == result.getOperatorCount() + 1);
        return result;
    }

    private FractionBox buildFractionNode(FunctionNode nodes, MathComponent box) {
        FractionBox result = (FractionBox)((box != null && box.getClass() == FractionBox.class) ? box : new FractionBox(mode, enabled));
        result.setExpressionStyle(true);
        // Argument 0 is the numerator and argument 1 the denominator; each reuses the box's
        // current part.
        result.setNumerator(buildNode(nodes.getChild(0), result.getNumerator()));
        result.setDenominator(buildNode(nodes.getChild(1), result.getDenominator()));
        result.setNodes(nodes);
        nodes.setData(result);
        return result;
    }

    private MathComponent buildMixedNumberNode(FunctionNode nodes, MathComponent box) {
        MixedNumberBox result = (MixedNumberBox)((box != null && box.getClass() == MixedNumberBox.class) ? box : new MixedNumberBox(mode, enabled));
        result.setExpressionStyle(true);
        // Child 0 is the whole part, child 1 the numerator and child 2 the denominator.
        result.setWholePart(buildNode(nodes.getChild(0), result.getWholePart()));
        result.setNumerator(buildNode(nodes.getChild(1), result.getNumerator()));
        result.setDenominator(buildNode(nodes.getChild(2), result.getDenominator()));
        result.setNodes(nodes);
        nodes.setData(result);
        return result;
    }

    private MathComponent buildScriptNode(BracesNode nodes, MathComponent box) {
        // Uses instanceof, so any BraceBox subclass is reused here, whereas buildAbsNode requires
        // the exact class.
        BraceBox result = (BraceBox)((box != null && box instanceof BraceBox) ? box : new BraceBox(mode, enabled));
        result.setExpressionStyle(true);
        result.setShowOpen(nodes.isShowOpen());
        result.setShowClose(nodes.isShowClose());
        // Clears the absolute-value style, which a reused box may still carry.
        result.setAbs(false);
        result.setBody(buildNode(nodes.getInner(), result.getBody()));
        result.setNodes(nodes);
        nodes.setData(result);
        return result;
    }

    private ArgumentListBox buildFunctionNode(FunctionNode nodes, MathComponent box) {
        ArgumentListBox result = (ArgumentListBox)((box != null && box.getClass() == ArgumentListBox.class) ? box : new ArgumentListBox(mode, enabled));
        result.setExpressionStyle(true);
        result.setKind(nodes.getOperator());
        // Follows the same reconcile pattern as the sequence builder: update existing items,
        // insert new ones, then drop extras.
        int newSize = nodes.getChildCount(), oldSize = result.getItemCount();
        for (int i = 0; i < newSize; ++i) {
            if (i < oldSize) {
                result.setItem(i, buildNode(nodes.getArgument(i), result.getItem(i)));
            } else {
                result.insertItem(i, buildNode(nodes.getArgument(i), null));
            }
        }
        for (int i = newSize; i < oldSize; ++i) {
            // Each pass removes at newSize, so going from 3 items to 1 removes items 1 and 2.
            result.removeItem(newSize);
        }
        result.setNodes(nodes);
        nodes.setData(result);
        return result;
    }

    private MathComponent buildPostfixNode(FunctionNode nodes, MathComponent box) {
        // A postfix operator must have exactly one argument, which becomes the bracketed content.
        Preconditions.check(nodes.getChildCount() == 1);
        BracketNode result = (BracketNode)((box != null && box.getClass() == BracketNode.class) ? box : new BracketNode(mode, enabled));
        result.setExpressionStyle(true);
        result.setStyle(nodes.getOperator());
        result.setBrackets(true);
        result.setContent(buildNode(nodes.getArgument(0), result.getContent()));
        result.setNodes(nodes);
        nodes.setData(result);
        return result;
    }

    private ArgumentListBox buildRootNode(FunctionNode nodes, MathComponent box) {
        // Any RadicalNode subclass instance is reused, and anything else is replaced.
        if (box == null || !(box instanceof RadicalNode)) {
            box = new RadicalNode(mode, enabled);
        }
        Operator kind = nodes.getOperator();
        RadicalNode result = (RadicalNode)box;
        // Reads the item count before the index and radicand are set, to know how many old items
        // may need trimming.
        int nsize = result.getItemCount();
        result.setExpressionStyle(true);
        result.setKind(kind);
        int ostart;
        // ROOT2 keeps one item, the radicand from argument 0. ROOT3 keeps two: a fixed decimal
        // index "3" and the radicand. ROOTY also keeps two: the index from argument 0 and the
        // radicand from argument 1.
        if (kind == Operator.ROOT2) {
            result.setRadicand(buildNode(nodes.getArgument(0), result.getRadicand()));
            ostart = 1;
        } else if (kind == Operator.ROOT3) {
            // A new index box is built on every call, so the old index is not reused for ROOT3.
            result.setIndex(buildNumber(new EditableNumber("3", "", Radix.DEC), null));
            result.setRadicand(buildNode(nodes.getArgument(0), result.getRadicand()));
            ostart = 2;
        } else {
            result.setIndex(buildNode(nodes.getArgument(0), result.getIndex()));
            result.setRadicand(buildNode(nodes.getArgument(1), result.getRadicand()));
            ostart = 2;
        }
        // Removes at ostart until the old count is trimmed. For example, a reused ROOTY box with 2
        // items turned into ROOT2 loses item 1.
        for (int i = ostart; i < nsize; ++i) {
            result.removeItem(ostart);
        }
        result.setNodes(nodes);
        nodes.setData(result);
        return result;
    }

    private ScriptNode buildPowerNode(FunctionNode nodes, MathComponent box) {
        if (box == null || box.getClass() != ScriptNode.class) {
            box = new ScriptNode(mode, enabled);
        }
        Operator kind = nodes.getOperator();
        ScriptNode result = (ScriptNode)box;
        result.setExpressionStyle(true);

        MathComponent base;
        // E_POW and TEN_POW draw a fresh SymbolBox for the operator as the base, and their
        // argument 0 becomes the exponent.
        if (kind == Operator.E_POW || kind == Operator.TEN_POW) {
            base = new SymbolBox(mode, enabled);
            ((SymbolBox)base).setKind(kind);
        } else {
            base = buildNode(nodes.getArgument(0), result.getBase());
        }
        result.setBase(base);
        MathComponent exponent;
        // Fixed exponents are built with a null base, so buildNumber assigns the builder radix and
        // no subscript label is added.
        if (kind == Operator.RECIPROC) {
            exponent = buildNumber(new EditableNumber("-1", "", null), null);
        } else if (kind == Operator.POW2) {
            exponent = buildNumber(new EditableNumber("2", "", null), null);
        } else if (kind == Operator.POW3) {
            exponent = buildNumber(new EditableNumber("3", "", null), null);
        } else {
            if (kind == Operator.E_POW || kind == Operator.TEN_POW) {
                exponent = buildNode(nodes.getArgument(0), result.getExponent());
            } else {
                // POWY takes the base from argument 0 and the exponent from argument 1.
                exponent = buildNode(nodes.getArgument(1), result.getExponent());
            }
        }
        result.setExponent(exponent);
        result.setNodes(nodes);
        nodes.setData(result);
        return result;
    }

    private MathComponent buildLogNode(FunctionNode nodes, MathComponent box) {
        if (box == null || box.getClass() != ScriptBox.class) {
            box = new ScriptBox(mode, enabled);
        }
        ScriptBox result = (ScriptBox)box;
        result.setExpressionStyle(true);
        result.setOperator(nodes.getOperator());
        // LOGX puts argument 0 in the superscript and argument 1 in the subscript.
        result.setSuperscript(buildNode(nodes.getArgument(0), result.getSuperscript()));
        result.setSubscript(buildNode(nodes.getArgument(1), result.getSubscript()));
        result.setNodes(nodes);
        nodes.setData(result);
        return result;
    }

    private BraceBox buildAbsNode(FunctionNode nodes, MathComponent box) {
        if (box == null || box.getClass() != BraceBox.class) {
            box = new BraceBox(mode, enabled);
        }
        BraceBox result = (BraceBox)box;
        // Both braces are always shown and the absolute-value style is set, overriding whatever a
        // reused box had.
        result.setShowClose(true);
        result.setShowOpen(true);
        result.setAbs(true);
        result.setBody(buildNode(nodes.getArgument(0), result.getBody()));
        result.setNodes(nodes);
        nodes.setData(result);
        return result;
    }

    private SymbolBox buildConstantNode(FunctionNode nodes, MathComponent box) {
        SymbolBox result = (SymbolBox)((box != null && box.getClass() == SymbolBox.class) ? box : new SymbolBox(mode, enabled));
        result.setKind(nodes.getOperator());
        result.setNodes(nodes);
        nodes.setData(result);
        return result;
    }

    /**
     * Order matters. A FunctionNode with no children always becomes a constant symbol, whatever
     * its operator. Named operators are checked before the generic POSTFIX placement test, and
     * every other function becomes an argument list. A null node yields null, which drops the
     * supplied box.
     */
    private MathComponent buildNode(ExpressionNode nodes, MathComponent box) {
        if (nodes == null) {
            box = null;
        } else if (nodes instanceof NumberNode) {
            box = buildPrefixNode((NumberNode)nodes, box);
        } else if (nodes instanceof EmptyNode) {
            box = buildBracketNode((EmptyNode)nodes, box);
        } else if (nodes instanceof BinarySequenceNode) {
            box = buildSequenceNode((BinarySequenceNode)nodes, box);
        } else if (nodes instanceof BracesNode) {
            box = buildScriptNode((BracesNode)nodes, box);
        } else if (nodes instanceof FunctionNode) {
            Operator kind = ((FunctionNode)nodes).getOperator();
            if (((FunctionNode)nodes).getChildCount() == 0) {
                box = buildConstantNode((FunctionNode)nodes, box);
            } else if (kind == Operator.ROOT2 || kind == Operator.ROOT3 || kind == Operator.ROOTY) {
                box = buildRootNode((FunctionNode)nodes, box);
            } else if (kind == Operator.RECIPROC || kind == Operator.POW2 || kind == Operator.POW3 || kind == Operator.POWY
                    || kind == Operator.E_POW || kind == Operator.TEN_POW) {
                box = buildPowerNode((FunctionNode)nodes, box);
            } else if (kind == Operator.LOGX) {
                box = buildLogNode((FunctionNode)nodes, box);
            } else if (kind == Operator.ABS) {
                box = buildAbsNode((FunctionNode)nodes, box);
            } else if (kind == Operator.FRACTION) {
                box = buildFractionNode((FunctionNode)nodes, box);
            } else if (kind == Operator.MIXED_NUMBER) {
                box = buildMixedNumberNode((FunctionNode)nodes, box);
            } else if (kind.getPlacement() == Operator.OperatorPlacement.POSTFIX) {
                box = buildPostfixNode((FunctionNode)nodes, box);
            } else {
                box = buildFunctionNode((FunctionNode)nodes, box);
            }
        }
        return box;
    }

    public MathComponent buildExpression(Calculation calc, MathComponent box) {
        MathComponent result;
        // A missing calculation still produces a zero in the builder's radix.
        if (calc == null) {
            // Show a zero if no calculation exists
            return buildNumber(new EditableNumber("0", "", radix), box);
        }
        try {
            Operator mode = calc.getMode();
            // The supplied box is offered to the expression itself. The wrapping sequence below is
            // created new on every call.
            result = buildNode(calc.getExpression(), box);
            if (mode != Operator.EMPTY) {
                // Wrap the expression in a sequence followed by the mode operator and an empty slot
                SequenceBox result2 = new SequenceBox(this.mode, enabled);
                result2.insertChild(0, result);
                result2.insertOperator(0, mode);
                result2.insertChild(1, null);
                result.setParent(result2);
                result = result2;
            }
        } catch (Throwable e) {
            throw new Error("Exception when creating expression object model for " + calc, e);
        }
        return result;
    }
    public MathComponent buildNodeChecked(ExpressionNode node, MathComponent box) {
        try {
            return buildNode(node, box);
        } catch (Throwable e) {
            throw new Error("Exception when creating expression object model for " + node.toString(), e);
        }
    }

    public MathComponent buildLiteral(EditableNumber literal, MathComponent box) {
        return buildNumber(literal, box);
    }

    /**
     * Converts a theme text size in pixels into a fraction of the expression display font size.
     * For example, 24 px against a 48 px font gives 0.5.
     */
    public static float toDisplayPixels(int size) {
        return scaleToDisplay(CalcUtils.getThemeTextSizePx(size));
    }

    public static float scaleToDisplay(float size) {
        return size / ThemeRegistry.getDisplayLineTheme().getStyleForType("EXPRESSION_DISPLAY_FONT", Settings.getInstance().getDisplayMode()).getSize();
    }

}
