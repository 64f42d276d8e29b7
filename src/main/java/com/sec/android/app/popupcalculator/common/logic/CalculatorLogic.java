/*
 * Evaluates a calculator expression string to a double. calculate cleans up the text, closes
 * parentheses, splits it into CToken objects in mInfixTokenExp, checks which tokens may stand next
 * to each other, reorders the tokens to postfix with precedence tables and runs them on a stack.
 * Inside calculate the steps run in a fixed order: transInfixStringExp2TokenExp, checkInputToken,
 * checkCalculateToken, infix2postfix, evaluateExp. Each step reads the arrays and fields the step
 * before it filled. The last closed expression, its result and mCalculateState act as a cache, so
 * the same input again returns the stored result or rethrows the stored error. Binary arithmetic
 * carries each operand as a BigDecimal fraction, while powers and one-operand functions go through
 * double.
 */
package com.sec.android.app.popupcalculator.common.logic;

import android.util.Log;

import com.sec.android.app.popupcalculator.R;
import com.sec.android.app.popupcalculator.common.Constants;
import com.sec.android.app.popupcalculator.common.utils.CommonNew;
import com.sec.android.app.popupcalculator.common.utils.CommonUtils;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.Hashtable;
import java.util.Stack;

public class CalculatorLogic {
    /**
     * The function-name constants are the strings getTokenTypeOfChar compares whole letter runs
     * against. The symbol constants hold the same characters that getToken and
     * getTokenTypeOfSymbol test as literals.
     */
    public static final String ABS = "abs";

    public static final String ACOS = "acos";

    public static final String ACOSH = "acosh";

    public static final String ASIN = "asin";

    public static final String ASINH = "asinh";

    public static final String ATAN = "atan";

    public static final String ATANH = "atanh";

    public static final String CBROOT = "cbrt";

    public static final String COS = "cos";

    public static final String COSH = "cosh";

    public static final String DIV = "\u00f7";

    public static final String FACTO = "!";

    public static final String LN = "ln";

    public static final String LOG = "log";

    public static final String L_PAREN = "(";

    public static final String MINUS = "-";

    public static final String MUL = "\u00d7";

    public static final String PERCENTAGE = "%";

    public static final String PLUS = "+";

    public static final String ROOT = "\u221a";

    public static final String R_PAREN = ")";

    public static final String SIGN = "\u2212";

    public static final String SIN = "sin";

    public static final String SINH = "sinh";

    public static final String SQUARE = "^";

    public static final String TAN = "tan";

    public static final String TANH = "tanh";
    /**
     * Entry k holds (8k)!: FACT[1] is 8! = 40320, FACT[2] is 16!, and FACT[21] is 168!. factorial
     * takes the entry for the largest multiple of 8 not above its argument and multiplies in at
     * most seven more factors, so 170! is the largest value it can reach.
     */
    private static final double FACT[] = {
            1.0,
            40320.0,
            2.0922789888e13,
            6.204484017332394e23,
            2.631308369336935e35,
            8.159152832478977e47,
            1.2413915592536073e61,
            7.109985878048635e74,
            1.2688693218588417e89,
            6.1234458376886085e103,
            7.156945704626381e118,
            1.8548264225739844e134,
            9.916779348709496e149,
            1.0299016745145628e166,
            1.974506857221074e182,
            6.689502913449127e198,
            3.856204823625804e215,
            3.659042881952549e232,
            5.5502938327393044e249,
            1.3113358856834524e267,
            4.7147236359920616e284,
            2.5260757449731984e302,
    };

    private static final String TAG = "CalculatorLogic";
    /**
     * Cache for the BigDecimal path of asinh, keyed by the argument. It is static, so every
     * instance shares it; it is created on first use and cleared once it holds more than 40
     * entries.
     */
    private static Hashtable<Double, Double> sAsinhResults;
    /**
     * Parallel precedence tables of 30 entries, indexed by token_type ordinal. infix2postfix reads
     * sInfixCurrentPriority for the incoming token and sInfixStackPriority for the stacked one.
     * The two tables differ only at index 0: there an incoming token ranks 21, above every stack
     * value, so it pops nothing, but once stacked it ranks 0.
     */
    private static final int sInfixCurrentPriority[] = { 21, 20, 18, 18, 18, 18, 18, 18, 18,
            18, 18, 18, 18, 18, 18, 18, 18, 18, 18,
            18, 18, 18, 18, 16, 16, 15, 15, 14, 13, 0 };
    /**
     * infix2postfix rewrites the SIGN entry of this table and of sInfixReversePriority on every
     * sign it meets. Because both are static, the last write carries over to later calls and to
     * other instances.
     */
    private static final int sInfixStackPriority[] = { 0, 20, 18, 18, 18, 18, 18, 18, 18,
            18, 18, 18, 18, 18, 18, 18, 18, 18, 18,
            18, 18, 18, 18, 16, 16, 15, 15, 14, 13, 0 };
    /**
     * A true entry makes a tie in priority leave the stacked token in place, so equal operators of
     * that kind group from the right. A false entry pops on a tie, grouping from the left.
     */
    private static final boolean sInfixReversePriority[] = { false, false, true, false, true, true, true, true, true,
            true, true, true, true, true, true, true, true, true, true, false,
            false, true, true, false, false, false, false, false, false, false };
    /**
     * The closed expression from the latest calculate call. The next input is compared with it to
     * decide whether the cached result or error can be reused.
     */
    private StringBuilder mInfixStringExp = new StringBuilder();
    /**
     * Obtained once from SyntaxException.getInstance(). Every throw in this class goes through it,
     * including the bare rethrow in getResultValue.
     */
    private SyntaxException mException = SyntaxException.getInstance();
    /**
     * NONE forces a fresh evaluation and evaluateExp sets PASS. calculate sets INPUT_ERROR and
     * CALCULATE_ERROR, and setInputErrorMax sets INPUT_MAX_ERROR.
     */
    private CalculateState mCalculateState = CalculateState.NONE;
    private double mCalculateResult = 0.0D;
    /**
     * Copied from CommonNew.getIsDegree. calculate reads that setting again on every call and
     * drops the cache when it changed.
     */
    private boolean mIsDegree = false;
    /**
     * Cursor character offset into the expression, or -1 for none. checkInputToken resets it after
     * it passes, so it has to be set again before each calculate.
     */
    private int mInputCheckIndex = -1;
    /**
     * Ordinal of the token at the cursor, derived while tokenizing. It is -1 when unused.
     */
    private int mInputCheckTokenOrd = -1;
    /**
     * String resource id of the first deferred tokenizing error, or -1. calculate throws it after
     * checkInputToken has passed.
     */
    private int mTokenError = -1;
    /**
     * The text given to setPrevFormula, wrapped in parentheses, or empty. Only its length is read:
     * operators whose token starts within that many characters do not count toward the operator
     * limit.
     */
    private String mPrevFormula = "";
    /**
     * Both arrays are allocated by initTokenArray. Unused slots stay default EOS tokens, and that
     * EOS ends every loop over them.
     */
    private CToken mInfixTokenExp[] = null;
    private CToken mPostfixTokenExp[] = null;

    public CalculatorLogic() {
        mIsDegree = CommonNew.getIsDegree();
    }

    /**
     * Gives a real result for a negative base with a fractional exponent when one exists. It tries
     * −((−x)^y) and keeps it only if raising it to 1/y gives back x exactly. For x = −8 and y =
     * 0.5 the candidate is about −2.83; its square is positive, not −8, so Math.pow runs and
     * yields NaN. Whole exponents and non-negative bases go straight to Math.pow.
     */
    private static double pow(double x, double y) {
        if (Math.floor(y) != y && x < 0.0D) {
            double rst = -1D * Math.pow(-x, y);
            if (Math.pow(rst, 1.0D / y) == x) return rst;
        }
        return Math.pow(x, y);
    }

    /**
     * Square root of b by Newton steps, xNew = (x² + b) / (2x), kept at 320 decimal places with
     * HALF_DOWN rounding. It stops when a step no longer changes x, or when xNew² is within 1e-10
     * of b. For b = 300305 and guess 548, the first step gives 600609 / 1096 ≈ 548.000912, whose
     * square is still off by about 8e-7, so it goes on. A negative b is undefined. A zero guess
     * would make the first division throw.
     */
    private BigDecimal bigDecimalSqrt(BigDecimal b, double guess) throws SyntaxException {
        int scale = 10;
        if (b.compareTo(BigDecimal.ZERO) < 0) {
            throw mException.resultUndefinedException();
        }
        BigDecimal ten = BigDecimal.TEN;
        BigDecimal epsilon = BigDecimal.ONE.divide(ten.pow(scale));
        BigDecimal two = new BigDecimal(2);
        BigDecimal x = BigDecimal.valueOf(guess);
        int accuracy = 320;
        while (true) {
            BigDecimal xNew = x.pow(2).add(b).divide(x.multiply(two), accuracy, RoundingMode.HALF_DOWN);
            if (x.compareTo(xNew) == 0) return xNew;
            if (xNew.pow(2).subtract(b).abs().compareTo(epsilon) <= -1) return xNew;
            x = xNew;
        }
    }

    /**
     * Checks every token up to the first EOS against its neighbours. Binary operators need a value
     * on both sides. Postfix tokens (!, % and the closing parenthesis) need one before and none
     * after. Prefix tokens (opening parenthesis, functions, root, sign) must not follow a value
     * and need one after. So "2(3)" fails because "(" follows the operand 2, and "5!2" fails
     * because an operand follows "!".
     */
    private void checkCalculateToken() throws SyntaxException {
        for (int i = 0, loop_max = mInfixTokenExp.length; i < loop_max
                && mInfixTokenExp[i].getTokenType() != token_type.EOS; i++) {
            if (hasValueBoth(mInfixTokenExp[i].getTokenType())
                    && (!isPreviousValue(mInfixTokenExp, i - 1) || !isNextValue(mInfixTokenExp, i + 1))) {
                throw mException.set(R.string.K_error);
            }
            if (hasValueAhead(mInfixTokenExp[i].getTokenType())
                    && (!isPreviousValue(mInfixTokenExp, i - 1) || isNextValue(mInfixTokenExp, i + 1))) {
                throw mException.set(R.string.K_error);
            }
            if (hasValueBehind(mInfixTokenExp[i].getTokenType())
                    && (isPreviousValue(mInfixTokenExp, i - 1) || !isNextValue(mInfixTokenExp, i + 1))) {
                throw mException.set(R.string.K_error);
            }
        }
    }

    /**
     * Applies the same rules as checkCalculateToken, but only to the token at mInputCheckTokenOrd
     * and only on its left side, so a problem at the cursor is reported first. With no cursor set
     * the ordinal stays 0 from tokenizing, so the first token is checked: an expression starting
     * with "×" fails here. Both cursor fields are reset only when no check throws.
     */
    private void checkInputToken() throws SyntaxException {
        if (mInputCheckTokenOrd >= 0 && mInfixTokenExp.length > mInputCheckTokenOrd) {
            if (hasValueBoth(mInfixTokenExp[mInputCheckTokenOrd].getTokenType())
                    && !isPreviousValue(mInfixTokenExp, mInputCheckTokenOrd - 1)) {
                throw mException.set(R.string.K_error);
            }
            if (hasValueAhead(mInfixTokenExp[mInputCheckTokenOrd].getTokenType())
                    && !isPreviousValue(mInfixTokenExp, mInputCheckTokenOrd - 1)) {
                throw mException.set(R.string.K_error);
            }
            if (hasValueBehind(mInfixTokenExp[mInputCheckTokenOrd].getTokenType())
                    && isPreviousValue(mInfixTokenExp, mInputCheckTokenOrd - 1)) {
                throw mException.set(R.string.K_error);
            }
        }
        mInputCheckIndex = -1;
        mInputCheckTokenOrd = -1;
    }

    private CToken createNewToken() {
        return new CToken();
    }

    /**
     * Applies a binary operator to two stacked operands. For +, −, × and ÷ it combines
     * numerator/denominator pairs, so the fraction stays exact even when its 34-digit DECIMAL128
     * value does not. For example, 1 ÷ 3 keeps 1/3, and multiplying by 3 gives 3/3, whose value is
     * exactly 1. A power falls back to double and returns a plain value over 1. Any other type
     * yields the operand −1.
     */
    private CToken evaluateByToken(CToken operType, CToken left, CToken right) throws SyntaxException {
        BigDecimal leftResult = left.getTokenValue();
        BigDecimal rightResult = right.getTokenValue();
        switch (operType.getTokenType()) {
            case PLUS:
                BigDecimal n = left.getNumerator().multiply(right.getDenominator()).add(right.getNumerator().multiply(left.getDenominator()));
                BigDecimal d = left.getDenominator().multiply(right.getDenominator());
                BigDecimal r = n.divide(d, MathContext.DECIMAL128);

                // This case covers an exact sum below 1e-10 from two non-zero operands with
                // different scales. The operand with more decimal places is rounded away from zero
                // to the other's scale and added again; if that gives exactly zero, zero is
                // returned. Example: 0.29999999999 plus −0.3 gives −1e-11; 0.29999999999 rounds up
                // to 0.3 at scale 1, and 0.3 + (−0.3) = 0.
                if ((Math.abs(r.doubleValue()) < 1e-10) && (leftResult.doubleValue() != 0.0) && (rightResult.doubleValue() != 0.0)) {
                    if (leftResult.scale() > rightResult.scale()) {
                        BigDecimal op = new BigDecimal(leftResult.toString()).setScale(rightResult.scale(), BigDecimal.ROUND_UP);

                        if (BigDecimal.ZERO.compareTo(op.add(rightResult)) == 0) {
                            return getTokenPushToStack(BigDecimal.ZERO);
                        }
                    } else if (rightResult.scale() > leftResult.scale()) {
                        BigDecimal op = new BigDecimal(rightResult.toString()).setScale(leftResult.scale(), BigDecimal.ROUND_UP);

                        if (BigDecimal.ZERO.compareTo(leftResult.add(op)) == 0) {
                            return getTokenPushToStack(BigDecimal.ZERO);
                        }
                    }
                }

                return getTokenPushToStack(r, n, d);
            case MINUS:
                BigDecimal nn = left.getNumerator().multiply(right.getDenominator()).subtract(right.getNumerator().multiply(left.getDenominator()));
                BigDecimal dd = left.getDenominator().multiply(right.getDenominator());
                BigDecimal rr = nn.divide(dd, MathContext.DECIMAL128);

                // Same rule as for addition. For 0.3 − 0.29999999999 the right side is rounded up
                // to 0.3 at scale 1, the difference becomes 0, and exact zero is returned.
                if ((Math.abs(rr.doubleValue()) < 1e-10) && (leftResult.doubleValue() != 0.0) && (rightResult.doubleValue() != 0.0)) {
                    if (leftResult.scale() > rightResult.scale()) {
                        BigDecimal op = new BigDecimal(leftResult.toString()).setScale(rightResult.scale(), BigDecimal.ROUND_UP);

                        if (BigDecimal.ZERO.compareTo(op.subtract(rightResult)) == 0) {
                            return getTokenPushToStack(BigDecimal.ZERO);
                        }
                    } else if (rightResult.scale() > leftResult.scale()) {
                        BigDecimal op = new BigDecimal(rightResult.toString()).setScale(leftResult.scale(), BigDecimal.ROUND_UP);

                        if (BigDecimal.ZERO.compareTo(leftResult.subtract(op)) == 0) {
                            return getTokenPushToStack(BigDecimal.ZERO);
                        }
                    }
                }

                return getTokenPushToStack(rr, nn, dd);
            case MULTI:
                BigDecimal nn2 = left.getNumerator().multiply(right.getNumerator());
                BigDecimal dd2 = left.getDenominator().multiply(right.getDenominator());
                BigDecimal rr2 = nn2.divide(dd2, MathContext.DECIMAL128);
                return getTokenPushToStack(rr2, nn2, dd2);
            // A zero right numerator makes dd3 zero, and BigDecimal.divide then throws
            // ArithmeticException. calculate classifies that exception by its message.
            case DIVIDE:
                BigDecimal nn3 = left.getNumerator().multiply(right.getDenominator());
                BigDecimal dd3 = left.getDenominator().multiply(right.getNumerator());
                BigDecimal rr3 = nn3.divide(dd3, MathContext.DECIMAL128);
                return getTokenPushToStack(rr3, nn3, dd3);
            case SQUARE:
                // Operands whose double form prints as SyntaxException.INFINITY are rejected as
                // overflow before pow runs. So is any result that CommonUtils.checkInfinityDouble
                // flags.
                if (Double.toString(leftResult.doubleValue()).contains(SyntaxException.INFINITY) ||
                        Double.toString(rightResult.doubleValue()).contains(SyntaxException.INFINITY)) {
                    throw mException.numberOverflowException();
                }

                Double result = pow(leftResult.doubleValue(), rightResult.doubleValue());
                if (CommonUtils.checkInfinityDouble(result)) {
                    throw mException.numberOverflowException();
                }

                return getTokenPushToStack(BigDecimal.valueOf(result));
        }

        return getTokenPushToStack(BigDecimal.valueOf(-1L));
    }

    /**
     * Applies a one-operand function or a sign and returns a double, which evaluateExp wraps into
     * a new token, so fraction tracking ends here. A non-operand, such as the EOS bottom of an
     * otherwise empty stack, is an invalid format.
     */
    private double evaluateByTokenOne(CToken operType, CToken operand) throws SyntaxException {
        double result = 0.0;

        if (operand.getTokenType() != token_type.OPERAND) {
            throw mException.invalidFormatException();
        }

        double operandValue = operand.getTokenValue().doubleValue();

        switch (operType.getTokenType()) {
            case SIGN:
                // getToken gives a sign token the value −1 for "-" and 1 for "+", so only a
                // negative sign value negates.
                if (operType.getTokenValue().doubleValue() < 0.0D) {
                    result = BigDecimal.ZERO.subtract(operand.getTokenValue()).doubleValue();
                    return result;
                }

                return operand.getTokenValue().doubleValue();
            case SIN:
                result = sin(operand.getTokenValue().doubleValue());
                return result;
            case COS:
                result = cos(operand.getTokenValue().doubleValue());
                return result;
            case TAN:
                result = tan(operand.getTokenValue().doubleValue());
                return result;
            case ASIN:
                result = asin(operand.getTokenValue().doubleValue());
                return result;
            case ACOS:
                result = acos(operand.getTokenValue().doubleValue());
                return result;
            case ATAN:
                result = atan(operand.getTokenValue().doubleValue());
                return result;
            case LN:
                // Only negative operands are rejected here and in the LOG case; a zero operand
                // goes on to the logarithm.
                if (operandValue < 0.0D) {
                    throw mException.resultUndefinedException();
                }
                result = Math.log(operand.getTokenValue().doubleValue());
                return result;
            case LOG:
                if (operandValue < 0.0D) {
                    throw mException.resultUndefinedException();
                }
                result = Math.log10(operandValue);
                return result;
            case ROOT:
                if (operandValue < 0.0D) {
                    throw mException.resultUndefinedException();
                }
                result = Math.sqrt(operand.getTokenValue().doubleValue());
                return result;
            case CBROOT:
                result = Math.cbrt(operand.getTokenValue().doubleValue());
                return result;
            case FACT:
                // The operand goes through setRounds before the whole-number test, and anything
                // still fractional is undefined. Of factorial's results, NaN (a negative input) is
                // undefined and infinity (above 170) is an overflow.
                operandValue = setRounds(operandValue);
                double factorialResult = 0.0;
                if ((int) operandValue != operandValue) {
                    throw mException.resultUndefinedException();
                }
                factorialResult = factorial(operandValue);
                if (("" + factorialResult).contains(SyntaxException.NAN)) {
                    throw mException.resultUndefinedException();
                } else if (Double.isInfinite(factorialResult)) {
                    throw mException.numberOverflowException();
                }
                return factorialResult;
            case ABS:
                result = abs(operand.getTokenValue().doubleValue());
                return result;
            case SINH:
                result = sinh(operand.getTokenValue().doubleValue());
                return result;
            case COSH:
                result = cosh(operand.getTokenValue().doubleValue());
                return result;
            case TANH:
                result = tanh(operand.getTokenValue().doubleValue());
                return result;
            case ASINH:
                result = asinh(operand.getTokenValue().doubleValue());
                return result;
            case ACOSH:
                result = acosh(operand.getTokenValue().doubleValue());
                return result;
            case ATANH:
                result = atanh(operand.getTokenValue().doubleValue());
                return result;
            case PERCENTAGE:
                // This is the plain percentage of a value. evaluateExp chooses the form that
                // depends on the surrounding + or −.
                result = percentage(operand.getTokenValue().doubleValue());
                return result;
            default:
                result = -1.0D;
                return result;
        }
    }

    /**
     * Runs the postfix array on a stack whose bottom is an EOS token. Operands are pushed,
     * one-operand tokens replace the top value, and binary operators replace the top two. LPARAM
     * markers that infix2postfix wrote into the output are skipped. i always indexes the token
     * after the current one. At the end exactly one operand must sit above the EOS bottom; it
     * becomes mCalculateResult and the state becomes PASS.
     */
    private void evaluateExp() throws SyntaxException {
        Stack<CToken> stack = new Stack<>();
        CToken top = new CToken();
        top.setTokenType(token_type.EOS);
        stack.push(top);
        int i = 1;
        CToken token = mPostfixTokenExp[0];
        while (token.getTokenType() != token_type.EOS) {
            if (token.getTokenType() != token_type.OPERAND) {
                if (isTokenScientific(token.getTokenType())) {
                    top = stack.pop();
                    token = getTokenPushToStack(BigDecimal.valueOf(evaluateByTokenOne(token, top)));
                    stack.push(token);
                } else {
                    CToken below;

                    // Percent pops the top value and peeks at the one below without consuming it.
                    // If that lower value is an operand and the next postfix token is + or −, the
                    // percent is taken of it. For postfix 50 10 % +, it computes 50/100 × 10 = 5,
                    // leaving 50 and 5 for + to give 55. Otherwise the result is just top/100.
                    if (token.getTokenType() == token_type.PERCENTAGE) {
                        top = stack.pop();
                        below = stack.pop();
                        stack.push(below);
                        if (below.getTokenType() == token_type.OPERAND && (mPostfixTokenExp[i].getTokenType() == token_type.PLUS || mPostfixTokenExp[i].getTokenType() == token_type.MINUS)) {
                            token = getTokenPushToStack(BigDecimal.valueOf(evaluateByTokenOne(token, below)).multiply(top.getTokenValue()));
                        } else {
                            token = getTokenPushToStack(BigDecimal.valueOf(evaluateByTokenOne(token, top)));
                        }
                        stack.push(token);
                    } else if (token.getTokenType() != token_type.LPARAM) {
                        top = stack.pop();
                        below = stack.pop();
                        // Popping the EOS bottom here means an operator lacked an operand. Popping
                        // an empty stack throws EmptyStackException, whose message is null, so
                        // calculate reports it as an invalid format.
                        if ((top.getTokenType() != token_type.OPERAND) || (below.getTokenType() != token_type.OPERAND)) {
                            throw mException.invalidFormatException();
                        }
                        token = evaluateByToken(token, below, top);
                        if (Double.isNaN(token.getTokenValue().doubleValue())) {
                            throw mException.resultUndefinedException();
                        }
                        stack.push(token);
                    }
                }
            } else {
                stack.push(token);
            }
            token = mPostfixTokenExp[i];
            i++;
        }
        CToken last = stack.pop();
        // More than the EOS bottom left below the last value means operands were never combined.
        if ((stack.size() > 1) || (last.getTokenType() == token_type.EOS)) {
            throw mException.invalidFormatException();
        }
        mCalculateResult = last.getTokenValue().doubleValue();
        mCalculateState = CalculateState.PASS;
    }

    /**
     * Computes x! for whole x. FACT[max / 8] holds (8·(max / 8))!, and the loop multiplies in the
     * top max & 7 factors x, x − 1 and so on. For x = 10, v = 2: the loop gives 10 × 9 = 90, and
     * 90 × FACT[1] = 90 × 40320 = 3628800. Negative x gives NaN and x above 170 gives infinity.
     * evaluateByTokenOne calls this only after its whole-number check.
     */
    public static double factorial(double x) {
        if (x < 0.0)
            return Double.NaN;
        if (x > 170)
            return Double.POSITIVE_INFINITY;

        int max = (int) x;
        double result = x;
        int v = max & 0x7;
        if (v == 0) {
            result = FACT[(max >> 3)];
        } else {
            double tmp = x;
            while (v > 1) {
                tmp -= 1;
                result *= tmp;
                v--;
            }
            result *= FACT[(max >> 3)];
        }
        return result;
    }

    /**
     * Given the index of a closing parenthesis, walks left with a depth count until it balances
     * and returns the index of the matching opening parenthesis, so a group counts as one operand.
     * Any other token, a negative index or an unbalanced group returns index unchanged. For the
     * tokens 2 × ( 3 + 4 ) and index 6 it returns 2.
     */
    private int getIndexInfixTokenParen(int index) {
        if (index >= 0 && mInfixTokenExp[index].getTokenType() == token_type.RPARAM) {
            int i = 0;
            int n = index;
            do {
                if (mInfixTokenExp[n].getTokenType() == token_type.RPARAM) {
                    i++;
                } else if (mInfixTokenExp[n].getTokenType() == token_type.LPARAM) {
                    i--;
                }
                n--;
            } while (i != 0 && n >= 0);
            if (i == 0) {
                return n + 1;
            }
        }
        return index;
    }

    /**
     * Walks left from index until the depth count goes negative, which happens at the innermost
     * opening parenthesis still unclosed at that point. It returns that index, or 0 when there is
     * none. For the tokens 5 × ( 2 + 3 and index 6 it returns 2.
     */
    private int getIndexInfixTokenLeftParen(int index) {
        int i = 0;
        int n = index;
        do {
            if (mInfixTokenExp[n].getTokenType() == token_type.RPARAM) {
                i++;
            } else if (mInfixTokenExp[n].getTokenType() == token_type.LPARAM) {
                i--;
            }
            n--;
        } while (i >= 0 && n >= 0);
        if (i < 0) {
            return n + 1;
        }
        return 0;
    }

    private double getResultValue() throws SyntaxException {
        // Cached error states, those at or after INPUT_ERROR in enum order, rethrow the stored
        // exception object; anything else returns the stored result.
        if (mCalculateState.ordinal() >= CalculateState.INPUT_ERROR.ordinal()) {
            throw mException;
        }
        return mCalculateResult;
    }

    /**
     * Reads one token at aPosition.data and moves the position past it. Branches are tried in this
     * order: π and e as constants, + and − as sign or operator (decided by TextCore.isSign), runs
     * of TextCore.isChar characters as function names, single-character symbols, and anything else
     * as a number.
     */
    private CToken getToken(Int aPosition) throws SyntaxException {
        CToken token = new CToken();

        while (TextCore.isSpace(mInfixStringExp.charAt(aPosition.data))) {
            aPosition.data++;
        }

        char ch = mInfixStringExp.charAt(aPosition.data);

        if (ch == '\u03c0') {
            token.setTokenType(token_type.OPERAND);
            token.setTokenValue(BigDecimal.valueOf(Math.PI));
        } else if (ch == 'e') {
            token.setTokenType(token_type.OPERAND);
            token.setTokenValue(BigDecimal.valueOf(Math.E));
        } else if (ch == '-') {
            if (TextCore.isSign(mInfixStringExp.toString(), aPosition.data)) {
                token.setTokenType(token_type.SIGN);
                token.setTokenValue(BigDecimal.valueOf(-1L));
            } else {
                token.setTokenType(token_type.MINUS);
            }
        } else if (ch == '+') {
            if (TextCore.isSign(mInfixStringExp.toString(), aPosition.data)) {
                token.setTokenType(token_type.SIGN);
                token.setTokenValue(BigDecimal.ONE);
            } else {
                token.setTokenType(token_type.PLUS);
            }
        } else if (TextCore.isChar(ch)) {
            int end = aPosition.data + 1;
            int max = mInfixStringExp.length();
            while ((end < max) && (TextCore.isChar(mInfixStringExp.charAt(end)))) {
                end++;
            }
            String tmp = mInfixStringExp.substring(aPosition.data, end);

            tmp = tmp.replaceAll(",", "");
            aPosition.data += tmp.length();

            token_type type = getTokenTypeOfChar(tmp);
            if (type != token_type.ERROR_TOKEN) {
                token.setTokenType(type);
                return token;
            } else {
                // An unknown name records K_error over 0..end. If that does not throw, the token
                // is typed ABS so tokenizing can go on, and calculate later throws the deferred
                // error.
                updateInputErrorState(0, end, R.string.K_error);
                token.setTokenType(token_type.ABS);
                return token;
            }
        } else if (TextCore.isToken(ch)) {
            token_type type = getTokenTypeOfSymbol(ch);
            if (type != token_type.ERROR_TOKEN) {
                token.setTokenType(type);
            }
        } else {
            // The number parser sets the position itself, so this branch skips the one-character
            // step below.
            handleTokenOfNumber(aPosition, token);
            return token;
        }

        // Constants, signs and symbols all take exactly one character.
        aPosition.data += 1;

        return token;
    }

    /**
     * Wraps a computed value as an operand whose fraction is the value over 1.
     */
    private CToken getTokenPushToStack(BigDecimal aValue) {
        return new CToken(token_type.OPERAND, aValue);
    }

    /**
     * Keeps an exact numerator and denominator next to the rounded value, so later +, −, × and ÷
     * work on the fraction.
     */
    private CToken getTokenPushToStack(BigDecimal aValue, BigDecimal aNumerator, BigDecimal aDenominator) {
        CToken token = new CToken(token_type.OPERAND, aValue);

        token.setNumerator(aNumerator);
        token.setDenominator(aDenominator);

        return token;
    }

    /**
     * Only a complete letter run matches; a partial name such as "si" gives ERROR_TOKEN.
     */
    private token_type getTokenTypeOfChar(String aString) {
        if (SIN.equals(aString)) {
            return token_type.SIN;
        }
        if (COS.equals(aString)) {
            return token_type.COS;
        }
        if (TAN.equals(aString)) {
            return token_type.TAN;
        }
        if (LOG.equals(aString)) {
            return token_type.LOG;
        }
        if (ABS.equals(aString)) {
            return token_type.ABS;
        }
        if (LN.equals(aString)) {
            return token_type.LN;
        }
        if (ASIN.equals(aString)) {
            return token_type.ASIN;
        }
        if (ACOS.equals(aString)) {
            return token_type.ACOS;
        }
        if (ATAN.equals(aString)) {
            return token_type.ATAN;
        }
        if (SINH.equals(aString)) {
            return token_type.SINH;
        }
        if (COSH.equals(aString)) {
            return token_type.COSH;
        }
        if (TANH.equals(aString)) {
            return token_type.TANH;
        }
        if (ASINH.equals(aString)) {
            return token_type.ASINH;
        }
        if (ACOSH.equals(aString)) {
            return token_type.ACOSH;
        }
        if (ATANH.equals(aString)) {
            return token_type.ATANH;
        }
        if (CBROOT.equals(aString)) {
            return token_type.CBROOT;
        }
        return token_type.ERROR_TOKEN;
    }

    private token_type getTokenTypeOfSymbol(char ch) {
        switch (ch) {
            case ')':
                return token_type.RPARAM;
            case '(':
                return token_type.LPARAM;
            case '\u00d7':
                return token_type.MULTI;
            case '\u00f7':
                return token_type.DIVIDE;
            case '^':
                return token_type.SQUARE;
            case '\u221a':
                return token_type.ROOT;
            case '%':
                return token_type.PERCENTAGE;
            case '!':
                return token_type.FACT;
            // A NUL character maps to EOS.
            case 0:
                return token_type.EOS;
            default:
                return token_type.ERROR_TOKEN;
        }
    }

    /**
     * Parses a number starting at aPosition.data. The first character joins the number untested
     * and counts as one digit. The loop then accepts characters TextCore.isDigit allows other than
     * e, any '.', and + or − right after 'E'. digitCnt counts characters of the current mantissa
     * or exponent, and floatCnt counts those after the point (−1 until one is seen). The limits
     * are 16 once a point appears, Constants.MAX_NUM otherwise, and Constants.MAX_DOT_NUM after
     * the point.
     */
    private void handleTokenOfNumber(Int aPosition, CToken aToken) throws SyntaxException {
        int digitCnt = 1;
        int floatCnt = -1;
        int begin = aPosition.data;

        begin++;

        int start = begin;
        int sLen = mInfixStringExp.length();

        while ((start < sLen) && (TextCore.isDigit(mInfixStringExp.charAt(start))
                && (mInfixStringExp.charAt(start) != 'e') || (mInfixStringExp.charAt(start) == '.')
                || (((mInfixStringExp.charAt(start) == '-') || (mInfixStringExp.charAt(start) == '+')) && (start > 0)
                && (mInfixStringExp.charAt(start - 1) == 'E')))) {
            digitCnt++;

            if (floatCnt >= 0) {
                if (digitCnt > 16) {
                    updateInputErrorState(aPosition.data, start, R.plurals.maximum_digits_exceeded_plural);
                }
            } else if (digitCnt > Constants.MAX_NUM) {
                updateInputErrorState(aPosition.data, start, R.plurals.maximum_digits_exceeded_plural);
            }

            if (floatCnt >= 0) {
                floatCnt++;
                if (floatCnt > Constants.MAX_DOT_NUM) {
                    updateInputErrorState(aPosition.data, start, R.plurals.max_point_plural);
                }
            }

            // An exponent mark or its sign restarts both counters, so the exponent's length is
            // checked apart from the mantissa.
            if ((mInfixStringExp.charAt(start) == 'E')
                    || (mInfixStringExp.charAt(start) == '+')
                    || (mInfixStringExp.charAt(start) == '-')) {
                digitCnt = 0;
                floatCnt = -1;
            } else if (mInfixStringExp.charAt(start) == '.') {
                floatCnt++;
            }
            // Any character right after 'E' other than + or − records K_error.
            if ((mInfixStringExp.charAt(start - 1) == 'E')
                    && (mInfixStringExp.charAt(start) != '+')
                    && (mInfixStringExp.charAt(start) != '-')) {
                updateInputErrorState(aPosition.data, start, R.string.K_error);
            }
            start++;
        }

        // The text from the start up to the first rejected character goes to Double.valueOf. If it
        // does not parse, K_error is recorded and the token keeps its default type. Either way the
        // position moves to the end of that text.
        String str = mInfixStringExp.substring(aPosition.data, start);

        try {
            Double value = Double.valueOf(str);
            aToken.setTokenType(token_type.OPERAND);
            aToken.setTokenValue(BigDecimal.valueOf(value.doubleValue()));
        } catch (Exception ex) {
            updateInputErrorState(aPosition.data, start, R.string.K_error);
        }
        aPosition.data = start;
    }

    /**
     * Postfix tokens: whatever follows them sees a value before it.
     */
    private boolean hasValueAhead(token_type aTokenType) {
        return (aTokenType == token_type.FACT) || (aTokenType == token_type.PERCENTAGE) || (aTokenType == token_type.RPARAM);
    }

    /**
     * Prefix tokens: they need a value after them, and whatever precedes them sees a value after
     * it. The array is rebuilt on every call.
     */
    private boolean hasValueBehind(token_type aTokenType) {
        final token_type[] types = new token_type[] { token_type.LPARAM, token_type.ABS, token_type.SIN, token_type.COS,
                token_type.TAN, token_type.LN, token_type.ROOT, token_type.LOG, token_type.SIGN, token_type.ASIN,
                token_type.ACOS, token_type.ATAN, token_type.SINH, token_type.COSH, token_type.TANH, token_type.ASINH,
                token_type.ACOSH, token_type.ATANH, token_type.CBROOT };

        for (int i = 0; i < types.length; i++) {
            if (types[i] == aTokenType) {
                return true;
            }
        }

        return false;
    }

    /**
     * Binary operators, which need a value on both sides.
     */
    private boolean hasValueBoth(token_type aTokenType) {
        return ((aTokenType == token_type.SQUARE) || (aTokenType == token_type.MULTI) || (aTokenType == token_type.DIVIDE)
                || (aTokenType == token_type.PLUS) || (aTokenType == token_type.MINUS));
    }

    /**
     * Converts mInfixTokenExp to postfix in mPostfixTokenExp using an operator stack over an EOS
     * bottom. Operands go straight out. A closing parenthesis pops up to its opening one and also
     * writes that opening parenthesis out, which evaluateExp skips. Any other token first pops
     * each stacked token that outranks it, or ties with it when its reverse flag is false. At the
     * end the remaining stacked tokens are written top-down until EOS.
     */
    private void infix2postfix() {
        int i = 0, j = 0;
        final Stack<CToken> stack = new Stack<>();
        final CToken bottom = new CToken();

        bottom.setTokenType(token_type.EOS);
        stack.push(bottom);

        CToken token = mInfixTokenExp[i++];
        while (token.getTokenType() != token_type.EOS) {
            switch (token.getTokenType()) {
                case OPERAND:
                    mPostfixTokenExp[j++] = token;
                    break;
                case RPARAM:
                    CToken popped = stack.pop();
                    while (popped.getTokenType() != token_type.LPARAM) {
                        mPostfixTokenExp[j++] = popped;
                        popped = stack.pop();
                    }
                    mPostfixTokenExp[j++] = popped;
                    break;
                default:
                    CToken top = stack.pop();
                    int m = top.getTokenType().ordinal();
                    int k = token.getTokenType().ordinal();
                    // A sign's priority depends on the stacked token it meets. Over a priority-18
                    // token it takes stack priority 18 and groups from the right; otherwise it
                    // takes 17 and groups from the left. These writes go into the static tables.
                    if (token.getTokenType() == token_type.SIGN && sInfixStackPriority[m] == 18) {
                        sInfixReversePriority[k] = true;
                        sInfixStackPriority[k] = 18;
                    } else if (token.getTokenType() == token_type.SIGN && sInfixStackPriority[m] != 18) {
                        sInfixReversePriority[k] = false;
                        sInfixStackPriority[k] = 17;
                    }
                    while (sInfixStackPriority[m] > sInfixCurrentPriority[k]
                            || !sInfixReversePriority[k] && sInfixStackPriority[m] == sInfixCurrentPriority[k]) {
                        mPostfixTokenExp[j++] = top;

                        top = stack.pop();
                        m = top.getTokenType().ordinal();
                    }
                    stack.push(top);
                    stack.push(token);
                    break;
            }
            token = mInfixTokenExp[i++];
        }

        while (!stack.empty()) {
            CToken remaining = stack.pop();
            if (remaining.getTokenType() == token_type.EOS) {
                break;
            }

            mPostfixTokenExp[j++] = remaining;
        }
    }

    /**
     * Fills both arrays with separate default tokens, so every slot not written later reads as
     * EOS. The percent rewrite can then change slots in place. That rewrite writes up to two slots
     * beyond the current token count, into the space calculate reserves by passing twice the text
     * length.
     */
    private void initTokenArray(int len) {
        mInfixTokenExp = new CToken[len];
        mPostfixTokenExp = new CToken[len];
        for (int i = 0; i < len; i++) {
            mInfixTokenExp[i] = createNewToken();
            mPostfixTokenExp[i] = createNewToken();
        }
    }

    /**
     * True when index is inside the array and the token there is an operand or a prefix token. An
     * out-of-range index is false, so a binary operator at the end fails checkCalculateToken.
     */
    private boolean isNextValue(CToken[] array, int index) {
        boolean flag = false;
        if ((index >= 0) && (index < array.length)) {
            token_type tokenType = array[index].getTokenType();
            if ((hasValueBehind(tokenType)) || (tokenType == token_type.OPERAND)) {
                flag = true;
            } else {
                flag = false;
            }
        }

        return flag;
    }

    /**
     * True when aValue/π is exactly a whole number. This lets sin and tan return exact 0, where
     * Math.sin(Math.PI) alone gives about 1.22e-16.
     */
    private boolean isPiMultiple(double aValue) {
        double div = aValue / Math.PI;
        if (Double.isInfinite(div)) {
            return false;
        }

        return Double.compare(div, Math.floor(div)) == 0;
    }

    private boolean isPiMultipleForCos(double aValue) {
        // cos passes its argument minus π/2, so this asks whether the argument is an odd multiple
        // of π/2.
        double div = aValue / Math.PI;
        if (Double.isInfinite(div)) {
            return false;
        }

        // Large quotients print in "E" notation. In that case only the mantissa is tested, so
        // 1.0E20 counts as a multiple. Small quotients (below 1) are never whole multiples.
        String divString = Double.toString(div);
        int exponentIndex = divString.lastIndexOf('E');
        if (exponentIndex != -1 && Math.abs(div) >= 1.0D) {
            String mantissa = divString.substring(0, exponentIndex);

            if (Double.compare(Double.valueOf(mantissa), Math.floor(Double.valueOf(mantissa))) == 0) {
                return true;
            } else {
                return false;
            }
        }

        return Double.compare(div, Math.floor(div)) == 0;
    }

    /**
     * True only for a + or − token at an index above 0. A leftEnd of −1 or 0 gives false, so a
     * percent whose operand starts the expression is not wrapped.
     */
    private boolean isPlusMinusTokenType(int index) {
        if (index > 0
                && (mInfixTokenExp[index].getTokenType() == token_type.PLUS || mInfixTokenExp[index].getTokenType() == token_type.MINUS)) {
            return true;
        }

        return false;
    }

    /**
     * Mirror of isNextValue: an operand or a postfix token counts as a value before.
     */
    private boolean isPreviousValue(CToken[] array, int index) {
        boolean flag = false;
        if ((index >= 0) && (index < array.length)) {
            token_type tokenType = array[index].getTokenType();
            if ((hasValueAhead(tokenType)) || (tokenType == token_type.OPERAND)) {
                flag = true;
            } else {
                flag = false;
            }
        }

        return flag;
    }

    /**
     * One-operand tokens that evaluateExp sends to evaluateByTokenOne. Unlike hasValueBehind, this
     * list includes FACT and leaves out LPARAM; percent is handled separately.
     */
    private boolean isTokenScientific(token_type type) {
        final token_type[] types = new token_type[] { token_type.ABS, token_type.SIN, token_type.COS, token_type.TAN,
                token_type.LN, token_type.LOG, token_type.ROOT, token_type.FACT, token_type.SIGN, token_type.ASIN,
                token_type.ACOS, token_type.ATAN, token_type.SINH, token_type.COSH, token_type.TANH, token_type.ASINH,
                token_type.ACOSH, token_type.ATANH, token_type.CBROOT };

        for (int i = 0; i < types.length; i++) {
            if (types[i] == type) {
                return true;
            }
        }

        return false;
    }

    /**
     * Everything except operands, parentheses, EOS and ENDMARKER counts toward
     * Constants.MAX_OPNUM, so signs and functions count too.
     */
    private boolean isOperatorOrFunction(CToken aToken) {
        return (aToken.getTokenType() != token_type.ENDMARKER) && (aToken.getTokenType() != token_type.EOS)
                && (aToken.getTokenType() != token_type.OPERAND) && (aToken.getTokenType() != token_type.LPARAM)
                && (aToken.getTokenType() != token_type.RPARAM);
    }

    private double setRounds(double value) {
        // Round-trips the value through TextCore.getDoubleToString with 16 and back through
        // Double.valueOf. sin, cos and the factorial check call this before their exact
        // comparisons.
        String str = TextCore.getDoubleToString(value, 16);
        return Double.valueOf(str);
    }

    /**
     * Throws at once when no cursor is set, or when the cursor offset lies within
     * stringStart..stringEnd. Otherwise only the first such error is kept, and calculate throws it
     * after checkInputToken. With the cursor at 3, a bad number spanning 0..2 is deferred, while
     * one spanning 2..5 throws immediately.
     */
    private void updateInputErrorState(int stringStart, int stringEnd, int errorID) throws SyntaxException {
        if ((mInputCheckIndex < 0) || ((stringStart <= mInputCheckIndex) && (stringEnd >= mInputCheckIndex))) {
            throw mException.set(errorID);
        } else if (mTokenError == -1) {
            mTokenError = errorID;
        }
    }

    public final double abs(double arg) {
        return Math.abs(arg);
    }

    /**
     * Inputs outside [−1, 1] are undefined. In degree mode the radian result is converted, so
     * acos(0) gives 90.
     */
    public final double acos(double arg) throws SyntaxException {
        if (arg > 1.0D || arg < -1.0D) {
            throw mException.resultUndefinedException();
        }
        arg = Math.acos(arg);

        if (mIsDegree) {
            arg = arg / Math.PI * 180.0D;
        }

        return arg;
    }

    /**
     * ln(x + √(x² − 1)) for x ≥ 1, so acosh(1) is 0. Degree mode does not apply.
     */
    public final double acosh(double arg) throws SyntaxException {
        if (arg < 1.0D) {
            throw mException.resultUndefinedException();
        }

        return Math.log(arg + Math.sqrt(Math.pow(arg, 2.0D) - 1.0D));
    }

    /**
     * Same range rule as acos; asin(1) gives 90 in degree mode.
     */
    public final double asin(double arg) throws SyntaxException {
        if (arg > 1.0D || arg < -1.0D) {
            throw mException.resultUndefinedException();
        }
        arg = Math.asin(arg);

        if (mIsDegree) {
            arg = arg / Math.PI * 180.0D;
        }

        return arg;
    }

    /**
     * Computes ln(x + √(x² + 1)). Arguments above −548 try plain doubles first. For the rest, and
     * for x beyond about 1.34e154 where x² overflows to infinity, the square root comes from
     * bigDecimalSqrt with guess |x| and the result is cached per x. A cache miss surfaces as a
     * NullPointerException from unboxing get's null, which the catch turns into the BigDecimal
     * computation.
     */
    public final double asinh(double x) throws SyntaxException {
        double result = 0.0;

        if ((x > -548)) {
            result = Math.log(Math.sqrt(Math.pow(x, 2) + 1) + x);
            if (!Double.isInfinite(result)) {
                return result;
            }
        }

        if (sAsinhResults == null) {
            sAsinhResults = new Hashtable<Double, Double>();
        }

        try {
            result = sAsinhResults.get(x).doubleValue();
        } catch (Exception ex) {
            Log.d(TAG, "asinh: " + ex.toString());
            BigDecimal bdx = BigDecimal.valueOf(x);
            result = Math.log(bdx.add(bigDecimalSqrt(bdx.pow(2).add(BigDecimal.ONE), Math.abs(x))).doubleValue());
            if (sAsinhResults.size() > 40)
                sAsinhResults.clear();
            sAsinhResults.put(x, result);
        }

        return result;
    }

    /**
     * Any real input is valid. In degree mode atan(1) gives 45.
     */
    public final double atan(double arg) {
        arg = Math.atan(arg);

        if (mIsDegree) {
            arg = arg / Math.PI * 180.0D;
        }

        return arg;
    }

    /**
     * ½·ln((1 + x)/(1 − x)); x = ±1 and anything beyond is undefined.
     */
    public final double atanh(double x) throws SyntaxException {
        if ((x >= 1.0D) || (x <= -1.0D)) {
            throw mException.resultUndefinedException();
        }

        return Math.log((x + 1.0D) / (1.0D - x)) / 2.0D;
    }

    /**
     * Returns the value or throws SyntaxException. mCalculateState becomes INPUT_ERROR for
     * tokenizing problems and CALCULATE_ERROR for validation and evaluation problems.
     */
    public double calculate(String expression) throws SyntaxException {
        if (mIsDegree != CommonNew.getIsDegree()) {
            mCalculateState = CalculateState.NONE;
            mIsDegree = CommonNew.getIsDegree();
        }

        // In euro mode an underscore is rejected, and the text is rewritten by
        // TextCore.changeSymbols before anything else.
        if (CommonUtils.getIsEuroModeOn()) {
            if (expression.indexOf('_') != -1) {
                mCalculateState = CalculateState.INPUT_ERROR;
                throw mException.invalidFormatException();
            }
            expression = TextCore.changeSymbols(expression, false);
        }

        StringBuilder sb = new StringBuilder(expression);

        // Walks backward, so deleting a character never shifts one not yet visited. A "−" (U+2212)
        // becomes "-" unless the text is that single character. Newlines, spaces and commas are
        // removed.
        for (int i = sb.length() - 1; i >= 0; i--) {
            if ((sb.charAt(i) == '\u2212') && (sb.length() > 1)) {
                sb.replace(i, i + 1, "-");
            }
            if ((sb.charAt(i) == '\n') || (sb.charAt(i) == ' ') || (sb.charAt(i) == ',')) {
                sb.delete(i, i + 1);
            }
        }

        expression = sb.toString();

        // The closed expression is both the text that gets tokenized and the cache key. A cached
        // result or error is reused only when the state is neither NONE nor INPUT_MAX_ERROR and
        // the text matches exactly.
        StringBuilder closedExpression = TextCore.closeParenthesis(expression);
        if ((mCalculateState != CalculateState.NONE)
                && (mCalculateState != CalculateState.INPUT_MAX_ERROR)
                && (closedExpression.toString()).equals(mInfixStringExp.toString())
                ) {
            return getResultValue();
        }

        mCalculateState = CalculateState.NONE;
        // The key is stored before tokenizing, so a failed parse still leaves this text cached
        // with an error state.
        initTokenArray(closedExpression.length() * 2);
        mInfixStringExp = closedExpression;

        try {
            transInfixStringExp2TokenExp();
            checkInputToken();
        } catch (SyntaxException exp) {
            mCalculateState = CalculateState.INPUT_ERROR;
            throw exp;
        } catch (Exception ex) {
            mCalculateState = CalculateState.INPUT_ERROR;
            throw mException.invalidFormatException();
        }

        // Deferred errors from updateInputErrorState surface here, once the cursor token has
        // passed checkInputToken.
        if (mTokenError >= 0) {
            mCalculateState = CalculateState.INPUT_ERROR;
            throw mException.set(mTokenError);
        }

        try {
            checkCalculateToken();
            infix2postfix();
            evaluateExp();
        } catch (SyntaxException exp) {
            mCalculateState = CalculateState.CALCULATE_ERROR;
            throw exp;
        } catch (Exception ex) {
            // Other failures, such as BigDecimal's ArithmeticException or an EmptyStackException,
            // are classified by message. SyntaxException.INFINITY means overflow, and
            // DIVISION_ZERO or DIVIDE_ZERO means division by zero. Anything else, including a null
            // message, is an invalid format.
            mCalculateState = CalculateState.CALCULATE_ERROR;
            String str = ex.getMessage();

            if (str == null) {
                str = "null";
            }
            if (str.contains(SyntaxException.INFINITY)) {
                throw mException.numberOverflowException();
            }
            if (str.contains(SyntaxException.DIVISION_ZERO) || str.contains(SyntaxException.DIVIDE_ZERO)) {
                throw mException.divisionZeroException();
            } else {
                throw mException.invalidFormatException();
            }
        }

        return mCalculateResult;
    }

    /**
     * Returns exact 0 when |cos| is below 1e-11, or when the argument minus π/2 is a multiple of π
     * per isPiMultipleForCos. Degree input is reduced mod 360 first, so 450 is handled as 90. An
     * infinite input returns positive infinity.
     */
    public final double cos(double arg) {
        if (Double.isInfinite(arg)) {
            return Double.POSITIVE_INFINITY;
        }
        if (mIsDegree) {
            arg = Math.toRadians(arg % 360);
        }

        // 1.5707963267948966 is the double nearest π/2.
        double value = setRounds(arg - 1.5707963267948966D);

        arg = Math.cos(arg);
        if  (Math.abs(arg) < 1e-11) {
            return 0.0D;
        }

        if (isPiMultipleForCos(value)) {
            return 0.0D;
        }

        return arg;
    }

    public final double cosh(double arg) {
        return Math.cosh(arg);
    }

    public int getInputCheckIndex() {
        return mInputCheckIndex;
    }

    /**
     * Forces the next calculate to evaluate again and clears both cursor fields; mInfixStringExp
     * is kept.
     */
    public void initExpressionParams() {
        if (mCalculateState != CalculateState.NONE) {
            mCalculateState = CalculateState.NONE;
        }

        if (mInputCheckIndex != -1) {
            mInputCheckIndex = -1;
        }

        if (mInputCheckTokenOrd != -1) {
            mInputCheckTokenOrd = -1;
        }
    }

    public boolean isCalculateError() {
        return mCalculateState == CalculateState.CALCULATE_ERROR;
    }

    public final double percentage(double arg) {
        // Divides by 100 at scale 100, rounding half up.
        BigDecimal bg = BigDecimal.valueOf(arg).divide(BigDecimal.valueOf(100L), 100, BigDecimal.ROUND_HALF_UP);
        return bg.doubleValue();
    }

    /**
     * Releases the token arrays, the expression text and the exception reference. calculate relies
     * on mInfixStringExp and mException, so this instance should not calculate afterwards.
     */
    public void reset() {
        if (mInfixTokenExp != null) {
            mInfixTokenExp = null;
        }

        if (mPostfixTokenExp != null) {
            mPostfixTokenExp = null;
        }

        mException = null;
        mInfixStringExp = null;
    }

    public void setInputCheckIndex(int cursorPosition) {
        mInputCheckIndex = cursorPosition;
    }

    /**
     * With this state, the next calculate skips the cache even for identical text.
     */
    public void setInputErrorMax() {
        mCalculateState = CalculateState.INPUT_MAX_ERROR;
    }

    public void setPrevFormula(String prevFormula) {
        // The stored length includes the two added parentheses.
        if ((prevFormula != null) && (!prevFormula.isEmpty())) {
            mPrevFormula = "(" + prevFormula + ")";
        } else {
            mPrevFormula = "";
        }
    }

    /**
     * The argument is first rounded with setRounds when its decimal string has ten or more '0'
     * characters after the point; every zero counts, not only consecutive ones. For example
     * 3.0000000000000004 has fifteen. Infinity then returns positive infinity, and degrees are
     * reduced mod 360 and converted. Exact multiples of π give 0, so sin(Math.PI) is 0.
     */
    public final double sin(double arg) {
        String value = Double.toString(arg);
        int index = value.indexOf('.');
        int i = 0;

        if (index >= 1) {
            int valLen = value.length();
            for (int k = index + 1; k < valLen; k++) {
                if (value.charAt(k) == '0') {
                    i++;
                }
            }
        }
        if (i >= 10) {
            arg = setRounds(arg);
        }
        if (Double.isInfinite(arg)) {
            return Double.POSITIVE_INFINITY;
        }
        if (mIsDegree) {
            arg = Math.toRadians(arg % 360);
        }

        if (isPiMultiple(arg)) {
            return 0.0D;
        }

        return Math.sin(arg);
    }

    public final double sinh(double arg) {
        return Math.sinh(arg);
    }

    /**
     * Returns positive infinity when arg divided by π/2 leaves a remainder of magnitude exactly 1
     * modulo 2, i.e. odd multiples of π/2 as doubles. For arg = 1.5707963267948966 the ratio is 1,
     * so the result is infinity. Multiples of π give 0.
     */
    public final double tan(double arg) {
        if (Double.isInfinite(arg)) {
            return Double.POSITIVE_INFINITY;
        }
        if (mIsDegree) {
            arg = Math.toRadians(arg % 360);
        }

        if (Double.compare(Math.abs(arg / 1.5707963267948966D % 2.0D), 1.0D) == 0) {
            return Double.POSITIVE_INFINITY;
        }

        if (isPiMultiple(arg)) {
            return 0.0D;
        }

        return Math.tan(arg);
    }

    public final double tanh(double arg) {
        return Math.tanh(arg);
    }

    /**
     * Tokenizes mInfixStringExp into mInfixTokenExp from the start. It drops ENDMARKER tokens,
     * enforces Constants.MAX_OPNUM and tracks the token at the cursor. A percent whose operand
     * follows + or − triggers a rewrite: everything from the innermost unclosed "(" (or the start)
     * up to that + or − is wrapped in new parentheses, shifting tokens in place. mTokenError and
     * mInputCheckTokenOrd are reset on each run.
     */
    public void transInfixStringExp2TokenExp() throws SyntaxException {
        Int aPosition = new Int();
        aPosition.data = 0;
        int operatorCount = 0;

        token_type preTokenType = token_type.EOS;
        mInputCheckTokenOrd = 0;
        mTokenError = -1;

        int length = mInfixStringExp.length();
        int infixIndex = 0;
        while (aPosition.data < length) {
            int begin = aPosition.data;
            CToken aToken = getToken(aPosition);
            if ((isOperatorOrFunction(aToken)) && (begin >= mPrevFormula.length())) {
                if (++operatorCount > Constants.MAX_OPNUM) {
                    throw mException.maxOperatorException();
                }
            }
            if (aToken.getTokenType() == token_type.PERCENTAGE) {
                // When two percents come in a row, the error is thrown at once if the second sits
                // at the cursor offset; otherwise it is deferred.
                if ((preTokenType == token_type.PERCENTAGE) && ((aPosition.data - 1) == mInputCheckIndex)) {
                    throw mException.invalidFormatException();
                } else if (preTokenType == token_type.PERCENTAGE) {
                    mTokenError = R.string.K_error;
                }
                boolean isWrapped = true;
                // leftEnd is the index just before the operand preceding the percent, with a
                // parenthesized group counted as one operand. For the tokens 1 + 2 it is 1, the +.
                int leftEnd = getIndexInfixTokenParen(infixIndex - 1) - 1;
                int wrapStart = 0;
                int wrapEnd = 0;

                // Wrap the operand before "+/-" in parentheses so the percentage applies to it
                if (isPlusMinusTokenType(leftEnd)) {
                    // wrapStart is the innermost unclosed "(" to the left, or 0. So "1 + 2 + 3
                    // %" becomes "( 1 + 2 ) + 3 %", and "5 × ( 2 + 3 %" becomes "5 × ( ( 2 ) + 3
                    // %". The left side then reaches evaluateExp as one operand directly under the
                    // percent operand.
                    wrapStart = getIndexInfixTokenLeftParen(infixIndex);

                    // Shifts the + or −, its right operand and the empty slot at infixIndex two
                    // places right. This opens slots leftEnd and leftEnd + 1, and the latter
                    // becomes the closing parenthesis.
                    for (int i = infixIndex; i >= leftEnd; i--) {
                        mInfixTokenExp[i + 2].setTokenType(mInfixTokenExp[i].getTokenType());
                        mInfixTokenExp[i + 2].setTokenValue(mInfixTokenExp[i].getTokenValue());
                    }

                    wrapEnd = leftEnd + 1;

                    mInfixTokenExp[wrapEnd].setTokenType(token_type.RPARAM);

                    // Moves the left part up by one to free wrapStart for the inserted "(".
                    for (int i = leftEnd - 1; i >= wrapStart; i--) {
                        mInfixTokenExp[i + 1].setTokenType(mInfixTokenExp[i].getTokenType());
                        mInfixTokenExp[i + 1].setTokenValue(mInfixTokenExp[i].getTokenValue());
                    }

                    mInfixTokenExp[wrapStart].setTokenType(token_type.LPARAM);
                    // The percent lands right after the shifted operand, and infixIndex moves
                    // three slots: the percent plus the two inserted parentheses.
                    mInfixTokenExp[infixIndex + 2] = aToken;
                    infixIndex += 3;
                    isWrapped = true;
                } else {
                    isWrapped = false;
                }

                if (isWrapped) {
                    // Keeps the cursor's token ordinal aligned with the shift. A cursor inside the
                    // wrapped left part moves by one for the inserted "(", and one past it moves
                    // by two.
                    if (mInputCheckIndex >= 0) {
                        if ((mInputCheckTokenOrd >= wrapStart) && (mInputCheckTokenOrd <= wrapEnd - 2)) {
                            ++mInputCheckTokenOrd;
                        } else if (mInputCheckTokenOrd > wrapEnd - 2) {
                            mInputCheckTokenOrd += 2;
                        }
                    }
                } else {
                    mInfixTokenExp[infixIndex] = aToken;
                    infixIndex += 1;
                }
            } else if (aToken.getTokenType() != token_type.ENDMARKER) {
                mInfixTokenExp[infixIndex] = aToken;
                infixIndex += 1;
            }
            preTokenType = aToken.getTokenType();
            // mInputCheckTokenOrd ends as the count of tokens ending at or before the cursor
            // offset, which is the ordinal of the first token ending after it. For "1+2" with the
            // cursor at 2, it becomes 2, the token "2".
            if ((mInputCheckIndex >= 0) && (aPosition.data <= mInputCheckIndex)) {
                mInputCheckTokenOrd += 1;
            }
        }
    }

    /**
     * A token type plus its value, held both as a BigDecimal and as a numerator/denominator pair.
     * The default token is EOS with 0 over 1. The two-argument constructor and setTokenValue reset
     * the pair to value over 1, so only the three-argument getTokenPushToStack stores a real
     * fraction.
     */
    private static class CToken {
        private token_type mTokenType;
        private BigDecimal mTokenValue;

        private BigDecimal mNumerator;
        private BigDecimal mDenominator;

        CToken() {
            mTokenType = token_type.EOS;
            mNumerator = mTokenValue = BigDecimal.ZERO;
            mDenominator = BigDecimal.ONE;
        }

        CToken(token_type aTokenType, BigDecimal aTokenValue) {
            mTokenType = aTokenType;
            mTokenValue = aTokenValue;
            mNumerator = aTokenValue;
            mDenominator = BigDecimal.ONE;
        }

        public BigDecimal getDenominator() {
            return mDenominator;
        }

        public BigDecimal getNumerator() {
            return mNumerator;
        }

        token_type getTokenType() {
            return mTokenType;
        }

        BigDecimal getTokenValue() {
            return mTokenValue;
        }

        public void setDenominator(BigDecimal value) {
            mDenominator = value;
        }

        public void setNumerator(BigDecimal value) {
            mNumerator = value;
        }

        void setTokenType(token_type aTokenType) {
            mTokenType = aTokenType;
        }

        void setTokenValue(BigDecimal aTokenValue) {
            mTokenValue = aTokenValue;
            mNumerator = aTokenValue;
            mDenominator = BigDecimal.ONE;
        }
    }
}
